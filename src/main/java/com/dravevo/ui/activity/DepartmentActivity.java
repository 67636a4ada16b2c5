/*
 * Shows one level of a company's department tree, with a horizontal breadcrumb of the levels above
 * it. Each DepartmentActivity receives the breadcrumb list through its intent, appends its
 * parent's shortened name, and passes the list on when the fragment's adapter opens a deeper
 * level. Its tag is the breadcrumb length at creation, so tags grow with depth. A breadcrumb click
 * posts a DepartmentBackModelEvent, and every open DepartmentActivity whose tag exceeds the
 * clicked position finishes, unwinding the stack to that level. The company id and user id come
 * from the "ysp_rongCloud" preferences.
 */
package com.dravevo.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.adapter.DepartmentNameAdapter;
import com.dravevo.adapter.MyListViewAdapter;
import com.dravevo.base.BaseActivity;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.enterplorer.R;
import com.dravevo.model.YspEvent;
import com.dravevo.ui.fragment.DepartmentFragment;

import io.rong.app.utils.StringUtilSub;
import io.rong.eventbus.EventBus;

import java.util.ArrayList;

public class DepartmentActivity extends BaseActivity implements DepartmentNameAdapter.OnItemClickListener, View.OnClickListener, MyListViewAdapter.OnDepartmentPathForwardListener {
    public static final String DEPARTMENT_NAME_LSIT="department_name_list";
    private RecyclerView recyclerView;
    private DepartmentNameAdapter adapter;
    private LinearLayoutManager manager;
    private TextView mTextView;
    private ArrayList<String> list;
    private LinearLayout rootView;
    private String companyId,uuid,departId,parentName;
    private DepartmentFragment mDepartmentFragment;
    private SharedPreferences mySharedPreferences = null;
    private LinearLayout mTitleBar;
    private Dialog mDialog;
    /**
     * Breadcrumb length right after this level appended its entry; onEventMainThread compares it
     * with the clicked position.
     */
    private int tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
        // Registered here and unregistered in onDestroy, so each level on the stack receives the
        // back and finish events for as long as it exists.
        EventBus.getDefault().register(this);
        mySharedPreferences = this.getApplication().getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
        companyId = mySharedPreferences.getString("companyId", "");
        uuid = mySharedPreferences.getString("uuid", "");
        Intent intent = getIntent();
        final Bundle b = intent.getExtras();
        String name = b.getString("departName");
        departId = b.getString("departId");
        parentName = b.getString("parentDepartName");
        list = b.getStringArrayList(DEPARTMENT_NAME_LSIT);
        if (list == null){
            list = new ArrayList<>();
        }
        mDepartmentFragment = DepartmentFragment.newInstances(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.container,mDepartmentFragment).commit();
        mDepartmentFragment.setDepartmentId(departId,companyId,name);
        mTitleBar = (LinearLayout) findViewById(R.id.title_bar);
        mTitleBar.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        mTextView = (TextView) findViewById(R.id.department_name);
        mTextView.setText(StringUtilSub.getInstance().SubStringAddCH(0,name,5));
        findViewById(R.id.department_back).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        rootView = (LinearLayout) findViewById(R.id.rootview);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // The parent's name, not this department's, becomes the last crumb: arriving with ["Root"]
        // and parent "Sales" gives ["Root", "Sales"] (in shortened form) and tag 2.
        list.add(StringUtilSub.getInstance().SubStringAddCH(0,parentName,5));
        adapter = new DepartmentNameAdapter(list);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(EnterConfig.getInstance().getGlobalColor());
        // Must run after the adapter holds the full list, because the scroll target is its last
        // index.
        scrollRecyclerView2Bottom();
        tag = list.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.department_back:
                titlebarBackPress();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Re-attached on every resume so that forward navigation from the fragment's list always
        // fills the intent with this level's breadcrumb; the fragment's adapter must exist by this
        // point.
        mDepartmentFragment.getAdapter().setOnDepartmentPathForwardListener(this);
        super.onResume();
    }

    @Override
    public void onDepartmentPathForward(Intent intent) {
        // Puts this level's breadcrumb into the intent the adapter is about to launch; the next
        // level then appends its own parent entry to it.
        intent.putExtra(DEPARTMENT_NAME_LSIT,list);
    }

    public void showRoundProcessDialog(Context mContext, int layout) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // HOME and SEARCH are reported as handled so the dialog ignores them; back and all
                // other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        };

        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();

        View view = LayoutInflater.from(mContext).inflate(layout, null);

        // The custom view is set after show() so it replaces the content the AlertDialog installs
        // when first shown.
        mDialog.getWindow().setContentView(view);
    }

    public void closeProcessDialog() {
        // Only valid after showRoundProcessDialog, the sole place mDialog is assigned.
        mDialog.dismiss();
    }

    private void showToast(String toastContext) {
        Toast.makeText(this, toastContext, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           // Hardware back leaves the whole department stack: it clears the breadcrumb, starts
           // MainActivity and finishes this level.
           back2Main();
        }
        return false;
    }
    private void scrollRecyclerView2Bottom(){
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself on its first pre-draw, so the scroll to the newest
                // crumb happens once, after layout.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                if(list.size()==0||list.isEmpty()) return true;
                recyclerView.smoothScrollToPosition(list.size()-1);
                return true;
            }
        });
    }
    private void titlebarBackPress(){
        // With an empty breadcrumb the title-bar back does nothing; otherwise the crumb this level
        // added is dropped before it closes.
        if(list.size()==0||list.isEmpty()) return;
        list.remove(list.size()-1);
        finish();
    }
    private void back2Main(){
        list.clear();
        Intent intent1 = new Intent(this, MainActivity.class);
        startActivity(intent1);
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Removes the clicked crumb and everything after it, e.g. ["A","B","C"] with position 1
        // leaves ["A"].
        for (int i = list.size()-1; i >=position ; i--) {
            list.remove(i);
        }
        EventBus.getDefault().post(new YspEvent.DepartmentBackModelEvent(position));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(YspEvent.DepartmentBackModelEvent event){
        // With levels tagged 1, 2 and 3, a click on position 1 finishes the levels tagged 2 and 3
        // and keeps level 1.
        if (tag>event.getTag()) finish();
    }

    public void onEventMainThread(YspEvent.FinishActivity event){
        finish();
    }
}
