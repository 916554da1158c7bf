/*
 * Drives the automation editor end to end under Robolectric, starting from the Scenes tab's menu
 * and ending with the rule the cloud stored. Each test launches the app through launchWithCloud,
 * which waits for the rooms, the family's gateway token and the push token, then adds a light so
 * the menu is usable. The helpers pass screens along through AppLauncher.follow, which returns the
 * activity the last tap started, so they must run in screen order: timeKind, then atTime or
 * places, then the action screens, then the detail screen's done. keptRule then reads the rule
 * back through the app's own linkage query and converts it to the app's form, so the assertions
 * check what the cloud kept rather than the editor's state.
 */
package com.norvidor.ble.fastcon.light.ui.ifttt;

import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.addDevice;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.backTo;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.clickRow;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.clickRowWithText;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.giveResult;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.waitForNext;
import static com.norvidor.ble.fastcon.light.ui.scene.SceneJobTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norvidor.ble.fastcon.light.AppLauncher;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlJobTest;
import com.norvidor.ble.fastcon.light.ui.ifttt.activity.IftttDetailActivity;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.CountryInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttActionDevBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttActionSceneBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttConditionTimeSpanBean;
import com.norvidor.ble.fastcon.light.ui.ifttt.bean.IftttInfo;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttAPIHelper;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttCacheHelper;
import com.norvidor.ble.fastcon.light.ui.ifttt.helper.BLIftttConvertHelper;
import com.norvidor.ble.fastcon.light.ui.ifttt.view.fastslideview.FastSlideGroupListView;
import com.norvidor.ble.fastcon.light.ui.push.BLPushHelper;
import com.norvidor.ble.fastcon.light.ui.push.bean.BLPushResultTempQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Automations made from the Scenes tab (at a time, or at sunset or sunrise in a chosen
 * country, province and city; run a scene or set a light; renamed) and kept by the cloud; one the
 * cloud refuses stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class IftttJobTest {

    @Test
    public void addTimedSceneAutomation() throws Exception {
        Activity main = launchWithCloud();
        List<RoomSceneInfo> scenes = new ArrayList<>();
        StorageHelper.queryRoomSceneByRoomId(RoomCacheHelper.getSceneRoomInfo().getId(), scenes);
        Activity detail = newRule(main, scenes.get(0).name);
        detail.findViewById(R.id.tv_done).performClick();
        // The detail screen finishes only once the save is accepted, as
        // ruleRefusedByCloudStaysOpen shows, so this wait also covers the upload.
        waitUntil(detail::isFinishing);

        IftttInfo rule = keptRule();
        // The first condition is the time picked in atTime, so hour and min must read 21 and 15.
        IftttConditionTimeBean at = (IftttConditionTimeBean) rule.condition.get(0);
        assertEquals(21, at.hour);
        assertEquals(15, at.min);
        // newRule picked the scene by the name of index 0, so the stored action must carry that
        // same scene's id.
        assertEquals(scenes.get(0).sceneId, ((IftttActionSceneBean) rule.action.get(0)).sceneId);
    }

    @Test
    public void ruleRefusedByCloudStaysOpen() throws Exception {
        Activity main = launchWithCloud();
        // A family token the cloud doesn't know: it refuses the family's rules.
        StorageHelper.saveGatewayDidToken(StorageHelper.readGatewayDidToken().did, "00112233445566778899aabbccddeeff");
        List<RoomSceneInfo> scenes = new ArrayList<>();
        StorageHelper.queryRoomSceneByRoomId(RoomCacheHelper.getSceneRoomInfo().getId(), scenes);
        Activity detail = newRule(main, scenes.get(0).name);
        detail.findViewById(R.id.tv_done).performClick();
        // The refusal comes back asynchronously as a toast with the cloud's error text; only after
        // it shows does checking the screen prove it stayed open.
        waitUntil(() -> "family not found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void sunsetRuleTakesTheChosenCountry() throws Exception {
        Activity sun = timeKind(launchWithCloud(), 2); // at sunset
        Activity place = places(sun);
        ExpandableListView countries = countries(place);
        // The expected country is read from the fast-slide list's own adapter at group 0, child 0,
        // the same entry the click below selects.
        CountryInfo first = (CountryInfo) ((FastSlideGroupListView) place.findViewById(R.id.fast_slide_list_view)).getItem(0, 0);
        // getPackedPositionForChild(0, 0) names child 0 of group 0, and getFlatListPosition turns
        // it into the flat row index that performItemClick needs, which counts group header rows
        // too.
        countries.performItemClick(null, countries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // Tapping this first country alone closes the picker, unlike the China path below, which
        // goes on to provinces and cities.
        assertTrue(place.isFinishing());

        IftttConditionTimeBean at = keptSunRule(sun, place);
        // The stored type matches the row picked in timeKind: row 2, sunset, gives type 2.
        assertEquals(2, at.type);
        assertEquals(first.getCode(), at.countryCode);
    }

    @Test
    public void sunriseRuleTakesTheChosenCity() throws Exception {
        Activity sun = timeKind(launchWithCloud(), 1); // at sunrise
        Activity place = places(sun);
        // Each tap narrows the place: the country from the expandable list, then province and city
        // from the plain list on the same screen.
        tapRow(countries(place), "China");
        tapRow(place.findViewById(R.id.listview), "Guangdong");
        tapRow(place.findViewById(R.id.listview), "Shenzhen");

        IftttConditionTimeBean at = keptSunRule(sun, place);
        // The three codes are joined with slashes so that one assertion checks all three levels
        // together.
        assertEquals("CN/CN-GD/CNSZX", at.countryCode + "/" + at.provinceCode + "/" + at.cityCode);
        // The location's show name joins the same three levels, in the same order, with hyphens.
        assertEquals("China-Guangdong-Shenzhen", at.locationBean.getShowName());
    }

    @Test
    public void renamedRuleSetsALightWithinHours() throws Exception {
        Activity main = launchWithCloud();
        Activity action = atTime(main);
        clickRow(action.findViewById(R.id.rv_content), 0, 0); // set a device
        Activity selectDev = AppLauncher.follow();
        clickRowWithText(selectDev.findViewById(R.id.rv_scene_fixed), "lamp0001", R.id.rl_content);
        Activity content = AppLauncher.follow();
        content.findViewById(R.id.iv_plus).performClick();
        content.findViewById(R.id.tv_next).performClick();
        // The command is read from the content screen's result before giveResult hands it back, so
        // the saved action can be compared with exactly what that screen produced.
        String lampCmd = shadowOf(content).getResultIntent().getStringExtra("FLAG_COMMAND");
        giveResult(selectDev, content);
        Activity detail = AppLauncher.follow();

        // Only between 08:00 and 18:30.
        clickRow(detail.findViewById(R.id.rv_opt_condition), 1, R.id.ll_add);
        Activity optional = AppLauncher.follow();
        clickRow(optional.findViewById(R.id.rv_content), 0, 0);
        Activity span = AppLauncher.follow();
        clickRow(span.findViewById(R.id.rv_content), 0, 0);
        // Two pickers open in turn: the first sets the start of the span, the second its end.
        pickTime(8, 0);
        pickTime(18, 30);
        span.findViewById(R.id.tv_right).performClick();
        detail = AppLauncher.follow();

        detail.findViewById(R.id.rl_name).performClick();
        Activity rename = AppLauncher.follow();
        ((EditText) rename.findViewById(R.id.tv_name)).setText("Night lamp");
        rename.findViewById(R.id.tv_reset).performClick();
        giveResult(detail, rename);
        detail.findViewById(R.id.tv_done).performClick();
        waitUntil(detail::isFinishing);

        IftttInfo rule = keptRule();
        assertEquals("Night lamp", rule.name);
        IftttActionDevBean set = (IftttActionDevBean) rule.action.get(0);
        assertEquals("lamp0001", set.did);
        assertEquals(lampCmd, set.cmd);
        IftttConditionTimeSpanBean between = (IftttConditionTimeSpanBean) rule.condition_optional.get(0);
        // Times are compared as minutes since midnight: 8 * 60 = 480 for the start, and below 18 *
        // 60 + 30 = 1110 for the end.
        assertEquals(8 * 60, between.hourStart * 60 + between.minStart);
        assertEquals(18 * 60 + 30, between.hourEnd * 60 + between.minEnd);
    }

    @Test
    public void twoActionsDeletedInARowAreTheTappedOnes() throws Exception {
        launchWithCloud();
        List<RoomSceneInfo> scenes = new ArrayList<>();
        StorageHelper.queryRoomSceneByRoomId(RoomCacheHelper.getSceneRoomInfo().getId(), scenes);
        IftttInfo rule = new IftttInfo();
        // Two scene actions are built directly from the first two scenes, bypassing the editor's
        // own screens.
        for (int i = 0; i < 2; i++) {
            IftttActionSceneBean run = new IftttActionSceneBean();
            run.sceneId = scenes.get(i).sceneId;
            rule.action.add(run);
        }
        // The detail screen edits whatever rule this cache holds, so it must be set before the
        // screen starts; the test keeps the reference, so the screen's deletes show in
        // rule.action.
        BLIftttCacheHelper.setCurEditIftttInfo(rule);
        Activity detail = AppLauncher.start(new Intent(RuntimeEnvironment.getApplication(), IftttDetailActivity.class));
        // The first action's row, then the row that moved up into its place.
        clickRow(detail.findViewById(R.id.rv_action), 1, R.id.iv_del);
        // The same position again: the action that moved up is now in that row, so this second tap
        // removes it and leaves the list empty.
        clickRow(detail.findViewById(R.id.rv_action), 1, R.id.iv_del);
        assertTrue(rule.action.isEmpty());
    }

    /**
     * Acts on whichever dialog opened last, so the time picker must already be showing; idling
     * afterwards lets the chosen time reach the screen before the next step.
     */
    private static void pickTime(int hour, int min) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, min);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
    }

    /** The family's only rule as the cloud kept it, read through the app's linkage query. */
    private static IftttInfo keptRule() throws Exception {
        // A thread-safe list, because the query answers on another thread while this thread polls
        // it.
        List<BLPushResultTempQuery> kept = new CopyOnWriteArrayList<>();
        BLIftttAPIHelper.getInstance().queryCurFamilyLinkageList(kept::add);
        waitUntil(() -> !kept.isEmpty());
        // One linkage is expected: the family should hold only the rule this test saved, so a
        // duplicate save would fail here.
        assertEquals(1, kept.get(0).linkages.size());
        return BLIftttConvertHelper.cloud2App(kept.get(0).linkages.get(0));
    }

    /**
     * The app of a phone in China (its server's push channel is the push service, which registers
     * it at the start), with the family the cloud handed out and a light (so the Scenes tab shows).
     */
    private static Activity launchWithCloud() throws Exception {
        // Set before launch so that the app's start already sees the SIM country.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");
        Activity main = AppLauncher.launch();
        // All three become available through background work after launch, so the test waits for
        // them rather than reading them at once.
        waitUntil(() -> !StorageHelper.roomQueryAllNorFloor().isEmpty() && !StorageHelper.readGatewayDidToken().did.isEmpty()
                && BLPushHelper.getInstance().getPushToken() != null);
        // The light goes into the first room; the other arguments are passed to addDevice as they
        // stand.
        addDevice("lamp0001", 5, 0xA829, StorageHelper.roomQueryAllNorFloor().get(0).getId());
        backTo(main);
        return main;
    }

    /** "+" on the Scenes tab -> add automation: at 21:15, run the named scene. The rule's screen. */
    private static Activity newRule(Activity main, String sceneName) throws Exception {
        Activity action = atTime(main);
        clickRow(action.findViewById(R.id.rv_content), 1, 0); // run a scene
        Activity selectScene = AppLauncher.follow();
        clickRowWithText(selectScene.findViewById(R.id.rv_scene_fixed), sceneName);
        Activity detail = AppLauncher.follow();
        // Checks that the scene pick really lands on the rule's detail screen before callers press
        // done.
        assertTrue(detail instanceof IftttDetailActivity);
        return detail;
    }

    /** "+" on the Scenes tab -> add automation: at 21:15. The screen choosing the kind of action. */
    private static Activity atTime(Activity main) throws Exception {
        Activity time = timeKind(main, 0); // a time of my own
        clickRow(time.findViewById(R.id.rv_content), 0, 0);
        // Only the first row is tapped, so a single picker opens, and it sets 21:15.
        pickTime(21, 15);
        time.findViewById(R.id.tv_right).performClick();
        return AppLauncher.follow();
    }

    /** "+" on the Scenes tab -> add automation: at a time, of the row's kind (0 own, 1 sunrise, 2 sunset). */
    private static Activity timeKind(Activity main, int row) throws Exception {
        main.findViewById(R.id.iv_menu).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The menu is taken from Robolectric's latest popup window, so this must directly follow
        // the iv_menu click that opened it.
        menu.performItemClick(null, 3, 0); // add automation
        Activity condition = waitForNext();
        clickRow(condition.findViewById(R.id.rv_content), 0, 0); // at a time
        Activity timeType = AppLauncher.follow();
        clickRow(timeType.findViewById(R.id.rv_content), row, 0);
        return AppLauncher.follow();
    }

    /** The sun screen's city row tapped: the place picker, once it lists the countries. */
    private static Activity places(Activity sun) throws Exception {
        clickRow(sun.findViewById(R.id.rv_content), 0, 0);
        Activity place = AppLauncher.follow();
        // The country list fills in asynchronously; waiting for a nonzero count keeps a tap from
        // landing on an empty list.
        waitUntil(() -> countries(place).getCount() > 0);
        return place;
    }

    private static ExpandableListView countries(Activity place) {
        // The fast-slide view's first child is the expandable list that holds the countries.
        return (ExpandableListView) ((ViewGroup) place.findViewById(R.id.fast_slide_list_view)).getChildAt(0);
    }

    /** Taps the row of the list that shows the text. */
    private static void tapRow(AbsListView list, String text) {
        // Scans rows from 0 until one's texts contain the label; a label that is missing runs past
        // the adapter's end and fails with an exception instead of an assertion.
        int i = 0;
        while (!AppLauncher.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
            i++;
        }
        list.performItemClick(null, i, 0);
        AppLauncher.idle();
    }

    /** Back on the sun screen with the place -> next -> run the first scene -> done: the kept condition. */
    private static IftttConditionTimeBean keptSunRule(Activity sun, Activity place) throws Exception {
        // Returns the picker's result to the sun screen, which then holds the place for its
        // condition.
        giveResult(sun, place);
        sun.findViewById(R.id.tv_right).performClick();
        Activity action = AppLauncher.follow();
        // Row 1 of the action kinds runs a scene, as in newRule; here the first scene is taken by
        // its position.
        clickRow(action.findViewById(R.id.rv_content), 1, 0);
        Activity selectScene = AppLauncher.follow();
        clickRow(selectScene.findViewById(R.id.rv_scene_fixed), 0, 0);
        Activity detail = AppLauncher.follow();
        // Lays the screen out so that the texts of every view in it can be collected.
        DevCtrlJobTest.layout(detail.getWindow().getDecorView());
        // The new rule's summary shows the picked place before it is saved.
        String shown = AppLauncher.texts(detail.getWindow().getDecorView()).toString();
        // readIftttCurCity holds the place just picked, so its show name must appear in the
        // unsaved summary.
        assertTrue(shown, shown.contains(StorageHelper.readIftttCurCity().getShowName()));
        detail.findViewById(R.id.tv_done).performClick();
        waitUntil(detail::isFinishing);
        // The sun rule's condition is the first in the kept rule, just as with the own-time rule.
        return (IftttConditionTimeBean) keptRule().condition.get(0);
    }
}
