/*
 * Robolectric tests of device groups that drive the app through AppHost taps and typing. Each
 * check reads either the shown screen text or the server's shared state(). The server is set up
 * once for the class, so each test signs in with its own number to keep its users and groups
 * apart. later() advances the main looper's clock to let delayed loads and tap guards expire, and
 * twoGroups() writes groups straight into the server state without going through the screens.
 */
package com.zy16163.cloudphone;

import static com.zy16163.cloudphone.host.AppHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.zy16163.cloudphone.core.R;
import com.zy16163.cloudphone.host.AppHost;
import com.zy16163.cloudphone.plugin.device.activity.GroupCreateActivity;
import com.zy16163.cloudphone.plugin.device.activity.GroupMainActivity;
import com.zy16163.cloudphone.plugin.device.view.GroupListView;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.Device;
import standin.State;

/** Jobs B13, B14: device groups from the device tab's menu, a group's phones and moving them. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    @BeforeClass
    public static void standIn() {
        // Runs once before all tests; every test then shares the same server state.
        AppHost.server();
    }

    /** From the device tab: its menu, then "分组管理". */
    private static AppHost groups(AppHost app) {
        return app.tap("#menuIcon").tap("分组管理");
    }

    /** A user's pause of a second: a group's phones load after the pull-down animation; buttons ignore a second tap within half a second. */
    private static AppHost later(AppHost app) {
        // Advances the main looper's fake clock by 1000 ms so posted delayed work runs, then lets
        // the app settle.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        return app.settle();
    }

    /** 工作组 holding the user's first phone, beside an empty 游戏组. */
    private static State.Group twoGroups(List<Device> phones) {
        // Written straight into the server's state; the app sees these groups only when it next
        // loads them.
        State.Group work = state().addGroup(phones.get(0).userId, "工作组");
        state().addGroup(phones.get(0).userId, "游戏组");
        // Puts the first phone in 工作组 so that group shows one phone and 游戏组 none.
        phones.get(0).groupId = work.id;
        return work;
    }

    @Test
    public void groupsAreCreatedFoundByNameAndDeletedLeavingTheirPhonesUngrouped() {
        AppHost app = groups(DeviceTest.withPhones("13900060001", 3));
        // Ticking 云手机1 during creation puts that phone in the new group.
        app.tap("新建分组").type("请输入分组名称", "工作组").tap("云手机1").tap("创建分组");
        // Without the pause the second tap on 新建分组 would land inside the half-second tap guard and
        // be ignored.
        later(app).tap("新建分组").type("请输入分组名称", "游戏组").tap("创建分组");
        String screen = app.screen();
        // "1台" is 工作组's phone count, the one phone ticked at creation.
        assertTrue(screen, screen.contains("工作组") && screen.contains("游戏组") && screen.contains("1台"));
        Device first = DeviceTest.phones("13900060001").stream().filter(d -> "云手机1".equals(d.name)).findFirst().get();
        // The server state, not just the screen, must record the phone in 工作组.
        assertEquals("工作组", state().groups.get(first.groupId).name);

        app.tap("搜索分组").type("搜索分组", "游戏");
        screen = app.screen();
        assertTrue(screen, screen.contains("游戏组") && !screen.contains("工作组"));
        // Back clears the search; the delete then removes 工作组, as the next assertion shows.
        app.back().tap("管理").tap("删除").tap("确认");
        screen = app.screen();
        assertTrue(screen, screen.contains("游戏组") && !screen.contains("工作组"));
        // A deleted group's phones end up with no group id.
        assertNull(state().device(first.id).groupId);
        // Deleting the last group leaves nothing to manage: the screen closes.
        later(app).tap("删除").tap("确认");
        assertTrue(app.current() instanceof GroupMainActivity);
        assertFalse("the group list refreshes when it is on top again", later(app).screen().contains("游戏组"));
        assertTrue(state().groupsOf(first.userId).isEmpty());
    }

    @Test
    public void aGroupShowsItsPhonesWhichMoveToAnotherGroupAndUngroupedOnesAreAdded() {
        AppHost app = DeviceTest.withPhones("13900060002", 3);
        List<Device> phones = DeviceTest.phones("13900060002");
        State.Group work = twoGroups(phones);

        // Opens 工作组; the pause lets its phone list load after the pull-down animation.
        String screen = later(groups(app).tap("工作组")).screen();
        assertTrue(screen, screen.contains("云手机1") && !screen.contains("云手机2"));
        // Moves 云手机1 to 游戏组, which takes it off this group's page.
        screen = later(app.tap("更换分组").tap("游戏组")).screen();
        assertFalse(screen, screen.contains("云手机1"));
        // Adds the ungrouped 云手机2; the group page shows it again after returning, through the
        // refresh event.
        screen = later(app.tap("添加设备").tap("云手机2").tap("添加到分组")).screen();
        assertTrue(screen, screen.contains("云手机2"));
        assertEquals(work.id, state().device(phones.get(1).id).groupId);

        // Going back to the device tab and picking 游戏组 must show the phone that was moved there.
        app.back().back().tap("#groupIcon").tap("游戏组");
        screen = app.screen();
        assertTrue(screen, screen.contains("云手机1") && !screen.contains("云手机2"));
    }

    @Test
    public void theSelectAllSwitchSelectsEveryUngroupedPhoneAndThenNone() {
        AppHost app = groups(DeviceTest.withPhones("13900060004", 3)).tap("新建分组");
        // With no groups yet, all three phones are ungrouped, so select-all ticks three.
        assertTrue(app.screen(), app.tap("#switchView").screen().contains("已选3台"));
        // The pause keeps the second switch tap outside the tap guard, so it clears the selection.
        assertTrue(app.screen(), later(app).tap("#switchView").screen().contains("已选0台"));
    }

    @Test
    public void aGroupsPhonesAndTheGroupChoiceOutliveTurningThePhone() {
        AppHost app = DeviceTest.withPhones("13900060005", 2);
        List<Device> phones = DeviceTest.phones("13900060005");
        twoGroups(phones);

        // Rotation recreates the screen; the group's phones must load again afterwards.
        String screen = later(later(groups(app).tap("工作组")).rotate()).screen();
        assertTrue(screen, screen.contains("云手机1"));
        // The group chooser must still list the groups after a rotation, and a tap on one must
        // still move the phone.
        screen = later(app.tap("更换分组").rotate()).screen();
        assertTrue(screen, screen.contains("游戏组"));
        later(app.tap("游戏组"));
        assertEquals("游戏组", state().groups.get(state().device(phones.get(0).id).groupId).name);
        // The ungrouped-device picker must keep its list and its confirm button across a rotation.
        screen = later(app.tap("添加设备").rotate()).screen();
        assertTrue(screen, screen.contains("云手机2") && screen.contains("添加到分组"));
    }

    /** A batch screen's group panel reopened while it still fades out keeps its mask (a tap on it closes the panel). */
    @Test
    public void theGroupPanelReopenedWhileClosingKeepsItsMask() {
        AppHost app = DeviceTest.withPhones("13900060006", 1).tap("#menuIcon").tap("批量重启").tap("#clear_btn");
        GroupListView panel = app.current().findViewById(R.id.group_list);
        // Two toggles with no time passing between them, so the second lands while the first one's
        // animation is still running.
        panel.toggleExpanded();
        panel.toggleExpanded();
        later(app);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.backgroundMask).getVisibility());
    }

    @Test
    public void anEmptyGroupNameIsRefused() {
        AppHost app = groups(DeviceTest.withPhones("13900060003", 1)).tap("新建分组");
        // A name of only spaces counts as empty; the toast appears in the screen text as a line
        // marked "[toast]".
        String screen = app.type("请输入分组名称", "   ").tap("创建分组").screen();
        assertTrue(screen, screen.contains("[toast] 请输入分组名称"));
        // The create screen stays open and no group reaches the server.
        assertTrue(app.current() instanceof GroupCreateActivity);
        assertTrue(state().groupsOf(state().userByPhone("13900060003").userId).isEmpty());
    }
}
