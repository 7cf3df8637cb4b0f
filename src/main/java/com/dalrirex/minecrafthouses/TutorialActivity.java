/*
 * Tutorial screen with a menu of two cards, one per platform. Tapping a card hides the menu, shows
 * that platform's container and binds its list of steps. The field type records which list is open
 * and is null while the menu is shown, which lets onBackPressed return to the menu before leaving
 * the screen. Steps are built once in onCreate; each has a title and a layout integer. Tapping a
 * row toggles its checked state, and the first step of each list starts checked.
 */
package com.dalrirex.minecrafthouses;

import utils.AppUtils;
import utils.SpacingDecoration;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.houses.ui.InfoAdapter;
import enums.ToolbarStyle;
import models.InfoItem;
import models.ToolbarConfig;

public class TutorialActivity extends BaseActivity implements InfoAdapter.InfoClickListener{

    private enum TutorialType{
        TYPE_ANDROID, TYPE_WINDOWS
    }

    private RecyclerView androidList, windowsList;
    /**
     * Shared by both lists. It holds the adapter from the last non-empty showItems call, and
     * onItemClick notifies it.
     */
    private InfoAdapter adapter;
    private CardView androidButton, windowsButton;
    private ViewGroup androidContainer, windowsContainer,menuContainer;
    /**
     * Null while the menu is visible. The card handlers set it before calling showItems, which
     * reads it to choose a list.
     */
    private TutorialType type;

    /**
     * Raw lists of InfoItem objects. They are filled once in onCreate and read back with a cast in
     * onItemClick.
     */
    private ArrayList androidItems = new ArrayList();
    private ArrayList windowsItems = new ArrayList();

    @Override
    protected ToolbarConfig createToolbarConfig() {
        return new ToolbarConfig.ToolbarConfigBuilder()
                .setStyle(ToolbarStyle.TOP_BAR_DEFAULT)
                .setShowBackButton(true).build();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open platform list; only from the menu does it leave the activity.
        if(type==TutorialType.TYPE_ANDROID || type==TutorialType.TYPE_WINDOWS){
            menuContainer.setVisibility(View.VISIBLE);
            androidContainer.setVisibility(View.GONE);
            windowsContainer.setVisibility(View.GONE);
            type = null;
        }
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_tutorial);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        windowsList  = findViewById(R.id.windows_list);
        androidList  = findViewById(R.id.android_list);

        windowsButton = findViewById(R.id.windows_button);
        androidButton = findViewById(R.id.android_button);

        windowsContainer = findViewById(R.id.windows_container);
        menuContainer = findViewById(R.id.menu_container);
        androidContainer = findViewById(R.id.android_container);

        // type has to be set before showItems, because showItems uses it to decide which list
        // field and RecyclerView to fill.
        windowsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuContainer.setVisibility(View.GONE);
                androidContainer.setVisibility(View.GONE);
                windowsContainer.setVisibility(View.VISIBLE);
                type = TutorialType.TYPE_WINDOWS;
                showItems(windowsItems);
            }
        });
        androidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuContainer.setVisibility(View.GONE);
                windowsContainer.setVisibility(View.GONE);
                androidContainer.setVisibility(View.VISIBLE);
                type = TutorialType.TYPE_ANDROID;
                showItems(androidItems);
            }
        });

        LinearLayoutManager windowsLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        windowsList.setLayoutManager(windowsLayout);
        windowsList.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(8)));
        // Tells the RecyclerView that its own size does not change with its contents.
        windowsList.setHasFixedSize(true);

        LinearLayoutManager androidLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        androidList.setLayoutManager(androidLayout);
        androidList.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(8)));
        androidList.setHasFixedSize(true);

        // The lists are filled here, before any card can be tapped, so the first showItems call
        // always receives six steps.
        loadWindowsTutorials();
        loadAndroidTutorials();
    }

    private void loadAndroidTutorials(){
        // Only the first step sets a checked state; the later steps leave it unset.
        androidItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.minecraft_pe))
                .setChecked(true)
                .setLayout(2131427512)
                .build());
        androidItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.x_click))
                .setLayout(2131427513)
                .build());
        androidItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.info_addon))
                .setLayout(2131427514)
                .build());
        androidItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.mine))
                .setLayout(2131427515)
                .build());
        androidItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.play))
                .setLayout(2131427516)
                .build());
        androidItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.complete))
                .setLayout(2131427517)
                .build());
    }

    private void loadWindowsTutorials(){
        windowsItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.bedrock_edition))
                .setChecked(true)
                .setLayout(2131427518)
                .build());
        windowsItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.win))
                .setLayout(2131427519)
                .build());
        windowsItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.apply))
                .setLayout(2131427520)
                .build());
        windowsItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.mine))
                .setLayout(2131427521)
                .build());
        windowsItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.play))
                .setLayout(2131427522)
                .build());
        windowsItems.add(new InfoItem.TutorialItemBuilder()
                .setTitle(getString(R.string.complete))
                .setLayout(2131427523)
                .build());
    }

    @Override
    public void onItemClick(View view, InfoItem item, int position) {
        // Picks the list of the open platform. position indexes that same list because the adapter
        // was built from it.
        ArrayList array = type == TutorialType.TYPE_WINDOWS ? windowsItems : androidItems;
        InfoItem content = (InfoItem)array.get(position);
        // The new state is the opposite of the clicked item's state. For example, tapping row 0
        // while it is checked leaves it unchecked, and only that row is rebound.
        content.setChecked(!item.isChecked());
        adapter.notifyItemChanged(position);
    }

    public boolean hasItems(ArrayList items){
        return items!=null && !items.isEmpty();
    }

    /**
     * Stores the list in the field for the current type and binds a new adapter to the matching
     * RecyclerView. A null or empty list clears that RecyclerView's adapter instead and leaves the
     * adapter field on its previous value.
     */
    public void showItems(ArrayList items){
        RecyclerView list;
        if (type == TutorialType.TYPE_WINDOWS) {
            windowsItems = items;
            if(!hasItems(windowsItems)){
                windowsList.setAdapter(null);
                return;
            }
            adapter = new InfoAdapter(this, windowsItems, this);
            list = windowsList;
        }
        else{
            androidItems = items;
            if(!hasItems(androidItems)){
                androidList.setAdapter(null);
                return;
            }
            adapter = new InfoAdapter(this, androidItems, this);
            list = androidList;
        }
        list.setAdapter(adapter);
    }
}
