/*
 * Each test starts its own StandInServer in setUp, stops it in tearDown, and drives the app
 * against it. It uses AppDriver helpers for log-in and the main screen, builds activities from the
 * Intents the previous screen started, and clicks views. It calls HttpMethods directly to read
 * back what the server stored. Network answers arrive asynchronously, so every check that depends
 * on one first waits on a condition with AppDriver.waitFor. Reflection into the server's private
 * store is used once, to list the uploaded files.
 */
package com.dravevo;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.dravevo.base.BaseSubscriberAdapter;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.enterplorer.R;
import com.dravevo.model.CollectionData;
import com.dravevo.model.CollectionItemData;
import com.dravevo.model.MainExtraBean;
import com.dravevo.testing.AppDriver;
import com.dravevo.testing.ScreenPrinter;
import com.dravevo.ui.activity.DepartmentActivity;
import com.dravevo.ui.activity.DeveloperActivity;
import com.dravevo.ui.activity.LoginActivity;
import com.dravevo.ui.activity.MainActivity;
import com.dravevo.ui.fragment.BaseNavFragment;

import io.rong.app.activity.GroupMainPageActivity;
import io.rong.app.activity.RefreshGroupNameActivity;
import io.rong.app.utils.StringUtilSub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server answers the app's own requests: log-in, contacts, a group change, the
 * favourites, the update check and the developer screen's log upload, each through the screens (or
 * HttpMethods) that ask for them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps data changed by one test, such as a renamed group or a
        // removed favourite, out of the next.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logInRefusesAWrongPasswordAndAnswersTheUser() {
        AppDriver.setManagerServer(server.url());
        Intent loginIntent = AppDriver.chooseCompany(AppDriver.DOMAIN);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(AppDriver.ACCOUNT);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("wrong1");
        // tv_top_view is the view the test clicks to submit the log-in.
        login.findViewById(R.id.tv_top_view).performClick();
        // The refusal is detected by its toast text.
        AppDriver.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // No activity may start after a refused log-in.
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same company Intent is then reused for a correct log-in, which must reach
        // MainActivity with its data.
        Intent main = AppDriver.logIn(loginIntent, AppDriver.ACCOUNT, AppDriver.PASSWORD);
        MainExtraBean data = (MainExtraBean) main.getSerializableExtra(MainActivity.EXTRA_MAIN_DATA);
        assertEquals("张伟", data.getUserInfo().getName());
        assertEquals("c1001", data.getUserInfo().getCompanyId());
        assertEquals("im:u1001", data.getToken());
        // These names, ids and counts come from the server's data for this account.
        assertEquals(5, data.getHomeApps().size());
    }

    @Test
    public void colleaguesPageListsTheDepartmentsAndTheirMembers() {
        final MainActivity main = AppDriver.openMain(server);
        BaseNavFragment nav = (BaseNavFragment) main.getSupportFragmentManager().findFragmentByTag(BaseNavFragment.class.getName());
        nav.getView().findViewById(R.id.tv_nav_contacts).performClick();
        // executePendingTransactions makes the contacts page exist before the pager is looked up.
        nav.getChildFragmentManager().executePendingTransactions();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        AppDriver.waitFor("the company's departments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView company = (ListView) main.findViewById(R.id.listView1);
                // The list is null until the page's view exists, so the condition checks for null
                // before reading the adapter.
                return company != null && company.getAdapter().getCount() == 4;
            }
        });
        ListView company = (ListView) main.findViewById(R.id.listView1);
        // subList(1, 3) keeps the second and third visible texts of row 0.
        assertEquals("[管理员, 系统管理员]", rowTexts(company, 0).subList(1, 3).toString());
        assertEquals("研发部", rowTexts(company, 2).get(0));
        // Clicking row 2 must start DepartmentActivity with that department's id.
        company.getAdapter().getView(2, null, company).performClick();
        Intent department = shadowOf(main).getNextStartedActivity();
        assertEquals("d2", department.getStringExtra("departId"));
        final DepartmentActivity research = Robolectric.buildActivity(DepartmentActivity.class, department).setup().get();
        final ListView members = (ListView) research.findViewById(R.id.listView1);
        // The members list exists as soon as the activity is set up, but its rows arrive from the
        // server later.
        AppDriver.waitFor("the department's members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.getAdapter().getCount() == 2;
            }
        });
        assertEquals("张伟", rowTexts(members, 0).get(1));
    }

    private static List<String> rowTexts(ListView list, int position) {
        // Renders a row without a recycled view and collects its visible texts in ScreenPrinter's
        // order.
        return ScreenPrinter.visibleTexts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void developerScreenUploadsBothLogFiles() throws Exception {
        // logInFresh returns the MainActivity Intent, whose data supplies the user for the
        // developer screen.
        Intent main = AppDriver.logInFresh(server);
        File logs = new File(Environment.getExternalStorageDirectory(), "dravevo/log");
        // mkdirs returns false if the folder already exists, so this also fails when leftovers
        // from an earlier run are present.
        assertTrue(logs.mkdirs());
        Files.write(new File(logs, "p2.log").toPath(), "p2".getBytes(StandardCharsets.UTF_8));
        // Two small files are written so the upload has exactly two names to check.
        Files.write(new File(logs, "p3.log").toPath(), "p3".getBytes(StandardCharsets.UTF_8));
        Intent developer = new DeveloperActivity.DeveloperIntentBuilder(RuntimeEnvironment.getApplication())
                .setUserInfo(((MainExtraBean) main.getSerializableExtra(MainActivity.EXTRA_MAIN_DATA)).getUserInfo()).getIntent();
        Robolectric.buildActivity(DeveloperActivity.class, developer).setup().get().findViewById(R.id.btn_send_log).performClick();
        AppDriver.waitFor("the upload's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any toast ends the wait; the next line then requires the success text.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("日志上传成功", ShadowToast.getTextOfLatestToast());
        // The uploaded files are read by reflection, from the server's private store field and
        // that object's files map.
        Field store = StandInServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Field files = store.getType().getDeclaredField("files");
        files.setAccessible(true);
        List<String> stored = new ArrayList<String>();
        for (Object name : ((Map<?, ?>) files.get(store.get(server))).keySet()) {
            // The regex drops everything up to and including the last plus sign, so a name ending
            // in +p2.log gives p2.log.
            stored.add(name.toString().replaceAll(".*\\+", ""));
        }
        // Sorted because the map's key order is not fixed.
        Collections.sort(stored);
        assertEquals("[p2.log, p3.log]", stored.toString());
    }

    @Test
    public void renamedGroupIsListedByTheServer() throws Exception {
        AppDriver.openMain(server);
        // blockingFirst waits for the first answer of the Rx call, so no waitFor is needed here.
        JSONArray groups = HttpMethods.getInstance().allGroups("u1001").blockingFirst().getJSONArray("data");
        assertEquals(1, groups.length());
        GroupMainPageActivity page = Robolectric.buildActivity(GroupMainPageActivity.class, new Intent()
                .putExtra("INTENT_GROUP", StringUtilSub.SqlToObj(groups.getJSONObject(0)))).setup().get();
        page.findViewById(R.id.change_group_name).performClick();
        Intent renameIntent = shadowOf(page).getNextStartedActivity();
        final RefreshGroupNameActivity rename = Robolectric.buildActivity(RefreshGroupNameActivity.class, renameIntent).setup().get();
        ((EditText) rename.findViewById(R.id.new_group_name)).setText("产品研发群");
        // extras_title is the title-bar view that confirms the new name on the rename screen.
        rename.findViewById(R.id.extras_title).performClick();
        AppDriver.waitFor("the new name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The rename screen finishing is taken as the sign that the rename round-trip is
                // over.
                return rename.isFinishing();
            }
        });
        // Robolectric does not pass results between separately built activities, so the rename
        // result is delivered by hand.
        shadowOf(page).receiveResult(renameIntent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertTrue(ScreenPrinter.visibleTexts(page.getWindow().getDecorView()).contains("产品研发群"));
        // Read back from the server to show the rename was stored there, not only shown on screen.
        JSONObject listed = HttpMethods.getInstance().allGroups("u1001").blockingFirst().getJSONArray("data").getJSONObject(0);
        assertEquals("产品研发群", listed.getString("name"));
    }

    @Test
    public void favouritesAreListedAddedAndRemoved() {
        MainActivity main = AppDriver.openMain(server);
        final ListView favourites = (ListView) main.findViewById(R.id.list_view_collection);
        AppDriver.waitFor("the favourites", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may be null before the first answer, so it is checked first.
                return favourites.getAdapter() != null && favourites.getAdapter().getCount() == 1;
            }
        });
        assertEquals("企业门户", rowTexts(favourites, 0).get(0));

        // Opens a web page so the menu's collect item has a page to save.
        main.openWebApp("http://oa.demo.example.com/");
        main.findViewById(R.id.tv_menu_more).performClick();
        // Collecting adds the open page, which raises the count from 1 to 2 both on screen and on
        // the server.
        main.findViewById(R.id.tv_menu_collect).performClick();
        AppDriver.waitFor("the added favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favourites.getAdapter().getCount() == 2;
            }
        });
        assertEquals(2, serverFavourites().size());

        // The long-click listener is called directly with row 0's view. It opens a dialog whose
        // delete button removes that favourite.
        favourites.getOnItemLongClickListener().onItemLongClick(favourites, favourites.getAdapter().getView(0, null, favourites), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.del_collection).performClick();
        AppDriver.waitFor("the removed favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favourites.getAdapter().getCount() == 1;
            }
        });
        // Removing row 0, the earlier favourite, leaves only the page added above.
        assertEquals("http://oa.demo.example.com/", serverFavourites().get(0).url);
    }

    private static List<CollectionItemData> serverFavourites() {
        // A one-element array lets the anonymous subscriber hand its result out, since captured
        // locals must be effectively final.
        final CollectionData[] data = new CollectionData[1];
        HttpMethods.getInstance().getCollection("c1001", "u1001", new BaseSubscriberAdapter<CollectionData>() {
            @Override
            public void onNext(CollectionData collectionData) {
                data[0] = collectionData;
            }
        });
        // getCollection answers asynchronously through the subscriber, so the array is polled
        // until it is set.
        AppDriver.waitFor("the server's favourites", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data[0] != null;
            }
        });
        return data[0].collectionItemData;
    }
}
