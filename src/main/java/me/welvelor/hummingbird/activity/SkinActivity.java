/*
 * Lets the user pick one of four skins from a two-column grid. initData converts the saved skin
 * into a list position with getSkin and fills the list in a fixed order, and the adapter marks the
 * row at choosePosition as in use. Tapping another row passes that row's position to
 * SkinHelper.setSkin, moves the mark and recolors the title bar. initView has to run before
 * initData, because the adapter is built there around the same list that initData fills.
 */
package me.welvelor.hummingbird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.BaseActivity;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.widget.TitleBar;

public class SkinActivity extends BaseActivity {

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private CommonAdapter adapter;
    private List<SkinBean> lists = new ArrayList<>();
    /**
     * Holds a list position, not the skin index from SkinHelper; getSkin converts one into the
     * other.
     */
    private int choosePosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams(Intent intent, Bundle state) {

    }

    @Override
    public int bindLayout() {
        return R.layout.activity_skin;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(manager);
        adapter = new CommonAdapter<SkinBean>(this, R.layout.layout_skin_select_item, lists) {
            @Override
            public void convert(ViewHolder holder, SkinBean item) {
                // Read each time the row is bound and captured by the click listener below.
                // notifyDataSetChanged rebinds every row, so each listener gets a fresh position.
                int position = holder.getAdapterPosition();
                ImageView img_skin = holder.getView(R.id.img_skin);
                RelativeLayout using_ry = holder.getView(R.id.using_ry);
                String status = "";
                if (choosePosition == position) {
                    status = getString(R.string.skin_using);
                    using_ry.setVisibility(View.VISIBLE);
                } else {
                    using_ry.setVisibility(View.GONE);
                    // Rows that are not chosen get an empty status text, a hidden "using" overlay
                    // and no image background.
                    img_skin.setBackgroundResource(0);
                }
                holder.setText(R.id.tv_status, status);
                img_skin.setImageResource(item.getSkin_image());
                holder.setText(R.id.tv_name, item.getSkin_name());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row already in use does nothing. Otherwise every row is
                        // rebound, which hides the old "using" mark and shows the new one, and
                        // resetColor lets the title bar pick up the new skin.
                        if (choosePosition != position) {
                            SkinHelper.setSkin(position);
                            choosePosition = position;
                            adapter.notifyDataSetChanged();
                            titleBar.resetColor();
                        }

                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setListeners() {
        titleBar.setBack(new TitleBar.BackListener() {
            @Override
            public void click() {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // Set before the rows exist; notifyDataSetChanged below binds them using this value.
        choosePosition = getSkin();

        SkinBean blueSkin = new SkinBean(R.mipmap.blue_skin_demo, getString(R.string.skin_blue));
        SkinBean yellowSkin = new SkinBean(R.mipmap.yellow_skin_demo, getString(R.string.skin_yellow));
        SkinBean greenSkin = new SkinBean(R.mipmap.green_skin_demo, getString(R.string.skin_green));
        SkinBean darkSkin = new SkinBean(R.mipmap.dark_skin_demo, getString(R.string.skin_dark));

        // This order fixes each skin's position: blue 0, yellow 1, green 2, dark 3. getSkin's
        // mapping refers to these positions, so a current skin index of 0 marks the dark row at
        // position 3.
        lists.add(blueSkin);
        lists.add(yellowSkin);
        lists.add(greenSkin);
        lists.add(darkSkin);
        adapter.notifyDataSetChanged();
    }

    /**
     * Display data for one grid row: a drawable resource id for the preview image and its
     * localized name.
     */
    private class SkinBean {

        private int skin_image;
        private String skin_name;

        SkinBean(int skin_image, String skin_name) {
            this.skin_image = skin_image;
            this.skin_name = skin_name;
        }

        int getSkin_image() {
            return skin_image;
        }

        String getSkin_name() {
            return skin_name;
        }

    }

    // Maps the current skin index to its position in the list
    public static int getSkin() {
        // Index 0 maps to position 3, and indexes 1 to 3 each move down by one. Any other value
        // falls back to position 0.
        switch (SkinHelper.getNowSkin()) {
            case 0:
                return 3;
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 0;

        }
    }

}
