/*
 * A Builder collects the parameters, and build() turns them, together with the content type, into
 * a RequestParams. The built object keeps the Builder's own map and does not copy it, so params
 * added to the Builder after build() also appear in what was already built.
 */
package http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a request and the content type they are sent as.
 */
public class RequestParams {

    public static final String FORM = "application/x-www-form-urlencoded";

    private final String type;
    private final Map<String, String> params;

    private RequestParams(Builder builder) {
        this.type = builder.type;
        this.params = builder.params;
    }

    public String getType() {
        return type;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {
        private String type = FORM;
        /**
         * LinkedHashMap keeps the insertion order. A key added twice keeps its first position but
         * takes the later value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestParams build() {
            return new RequestParams(this);
        }
    }
}
