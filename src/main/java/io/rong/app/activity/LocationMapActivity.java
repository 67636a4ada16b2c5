/*
 * Fills two text views from the LocationMessage passed in the intent; nothing is loaded from the
 * network or shown on a map.
 */
package io.rong.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dravevo.base.BaseActivity;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;

import io.rong.message.LocationMessage;

/**
 * Shows the place sent in a location message (the "location" extra): its name and coordinates.
 */
public class LocationMapActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);
        EnterplorerTitleBar mTitleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("位置信息");

        // The extra must be present; without it, the first getter below throws
        // NullPointerException.
        LocationMessage locationMessage = getIntent().getParcelableExtra("location");
        TextView poiTv = (TextView) findViewById(R.id.tv_location_poi);
        TextView coordinateTv = (TextView) findViewById(R.id.tv_location_coordinate);
        poiTv.setText(locationMessage.getPoi());
        // Latitude comes before longitude; for example, lat 31.2 and lng 121.5 show as 纬度：31.2
        // 经度：121.5.
        coordinateTv.setText("纬度：" + locationMessage.getLat() + "  经度：" + locationMessage.getLng());
    }
}
