/*
 * Holds one notification as read from the server: its texts, publish date, image, activity name,
 * button text and URL, an unread flag and a map of extra parameters. Every field starts null or
 * false until the parser sets it.
 */
package items;

import java.util.HashMap;
import java.util.Map;

/**
 * A notification of the user's list, as the server sends it (notificationsapps/list).
 */
public class NotificationItem {

    private String id;
    private String title;
    private String message;
    private String datePublish;
    private String image;
    private String activityAndroid;
    private String textButton;
    private String urlButtonOpen;
    private boolean unread;
    /**
     * Extra parameters are filled through addParam, and a repeated key keeps the later value.
     * getParams returns the live map and not a copy, so changes made through it change the item.
     */
    private final Map<String, String> params = new HashMap<>();

    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    public String getDatePublish() { return datePublish; }

    public void setDatePublish(String datePublish) { this.datePublish = datePublish; }

    public void setImage(String image) { this.image = image; }

    public String getActivityAndroid() { return activityAndroid; }

    public void setActivityAndroid(String activityAndroid) { this.activityAndroid = activityAndroid; }

    public String getTextButton() { return textButton; }

    public void setTextButton(String textButton) { this.textButton = textButton; }

    public String getUrlButtonOpen() { return urlButtonOpen; }

    public void setUrlButtonOpen(String urlButtonOpen) { this.urlButtonOpen = urlButtonOpen; }

    public boolean isUnread() { return unread; }

    public void setUnread(boolean unread) { this.unread = unread; }

    public Map<String, String> getParams() { return params; }

    public void addParam(String key, String value) { params.put(key, value); }
}
