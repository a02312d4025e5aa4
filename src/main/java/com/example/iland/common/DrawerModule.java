/*
 * Builds the main screen's side drawer: a fixed first menu of five entries, with the saved scenes
 * attached as the second menu of the scene-switch entry. The constructor finds the drawer views in
 * MainActivity's layout, takes a snapshot of the scenes, hands the menu to FirstMenuAdapter, and
 * closes any open second menu whenever the drawer closes. getUrl and getToken answer for positions
 * in that snapshot. getUrl with position -1 reads the scenes again and steps to the previous or
 * next one, relative to the page WebFragment is showing.
 */
package com.example.iland.common;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.iland.R;
import com.example.iland.adapter.FirstMenuAdapter;
import com.example.iland.database.LocalSceneDao;
import com.example.iland.function.main.MainActivity;
import com.example.iland.function.web.WebFragment;
import com.example.iland.model.FirstMenu;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.SecondMenu;
import com.example.iland.util.CommonUtil;

import java.util.ArrayList;

/**
 * 主界面的侧边栏：一级菜单固定五项(设为主页、历史、切换场景、添加、个人主页)，
 * 切换场景的二级菜单是本地保存的场景(localScene)。
 * 每次构造都重新读取场景，所以打开侧边栏前新建一个。
 */
public class DrawerModule {

    /**
     * Order matters, because entries are referred to by index.
     */
    private static final String[] FIRST_MENU_NAMES = { "设为主页", "历史记录", "切换场景", "添加场景", "个人主页" };
    /**
     * Only the entry at index 2 gets the scene list as its second menu.
     */
    private static final int SCENE_MENU_POSITION = 2;
    /**
     * Any type other than 0 means the next scene.
     */
    private static final int TYPE_PREVIOUS = 0;

    private MainActivity mActivity;
    private WebFragment mWebFragment;
    private DrawerLayout mDrawerLayout;
    private View mDrawerView;
    private FirstMenuAdapter mFirstMenuAdapter;
    /**
     * Fixed at construction, so scenes saved later are missing here until a new DrawerModule is
     * made; only getUrl with -1 reads them again.
     */
    private ArrayList<SecondMenu> mSceneMenu;

    public DrawerModule(MainActivity activity, Handler handler, WebFragment webFragment) {
        mActivity = activity;
        mWebFragment = webFragment;
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.act_drawer_drawer);
        // 主界面布局里的侧边栏(drawer_first_navigation)，从右边拉出
        mDrawerView = activity.findViewById(R.id.linear_first_main);

        mSceneMenu = loadSceneMenu(activity);
        ArrayList<FirstMenu> firstMenuList = new ArrayList<FirstMenu>();
        for (int i = 0; i < FIRST_MENU_NAMES.length; i++) {
            FirstMenu firstMenu = new FirstMenu();
            firstMenu.setName(FIRST_MENU_NAMES[i]);
            if (i == SCENE_MENU_POSITION) {
                firstMenu.setMenuList(mSceneMenu);
            }
            firstMenuList.add(firstMenu);
        }
        mFirstMenuAdapter = new FirstMenuAdapter(activity, firstMenuList,
                (LinearLayout) mDrawerView, handler, webFragment);
        ListView listvFirstMenu = (ListView) mDrawerView.findViewById(R.id.listv_first_menu);
        listvFirstMenu.setAdapter(mFirstMenuAdapter);
        // setDrawerListener replaces any listener already set on this drawer.
        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                mFirstMenuAdapter.dismissSecondMenu();
            }
        });
    }

    /**
     * 本地场景按保存顺序做成二级菜单；场景的页面地址与WebFragment打开场景时相同。
     */
    private static ArrayList<SecondMenu> loadSceneMenu(Context context) {
        ArrayList<SecondMenu> menuList = new ArrayList<SecondMenu>();
        ArrayList<LocalSceneModel> sceneList = new LocalSceneDao(context).queryAllLocalScene();
        // A null result from the dao is treated as no scenes.
        if (sceneList == null) {
            return menuList;
        }
        for (LocalSceneModel scene : sceneList) {
            SecondMenu menu = new SecondMenu();
            menu.setName(scene.getTitle());
            menu.setToken(scene.getToken());
            menu.setSceneIcon(scene.getSceneIcon());
            menu.setSceneType(scene.getSceneType());
            // With a prefix, the address is the scene's index page on the prefix host with the
            // token as a query field; without one, the token itself is used as the address.
            if (scene.getPrefix() != null && !"".equals(scene.getPrefix())) {
                menu.setURL("http://" + scene.getPrefix() + "/index.php?g=Wap&m=Index&a=index&token=" + scene.getToken());
            } else {
                menu.setURL(scene.getToken());
            }
            menuList.add(menu);
        }
        return menuList;
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mDrawerView);
    }

    public void closeDrawer() {
        mFirstMenuAdapter.dismissSecondMenu();
        mDrawerLayout.closeDrawer(mDrawerView);
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mDrawerView);
    }

    /**
     * position >= 0：二级菜单中该场景的页面地址。
     * position == -1：当前页面所在场景的下一个(type 1)或上一个(type 0)场景，首尾相接；
     * 当前页面不属于任何场景时为第一个或最后一个场景。没有场景时返回""。
     */
    public String getUrl(int position, int type) {
        if (position >= 0) {
            // A position outside the snapshot gives "" instead of throwing.
            return position < mSceneMenu.size() ? mSceneMenu.get(position).getURL() : "";
        }
        ArrayList<SecondMenu> sceneMenu = loadSceneMenu(mActivity);
        int count = sceneMenu.size();
        if (count == 0) {
            return "";
        }
        int current = indexOfCurrentScene(sceneMenu);
        int target;
        if (type == TYPE_PREVIOUS) {
            // With 3 scenes, current 0 gives 2 and current 1 gives 0; a page outside every scene
            // (-1) gives the last scene, 2.
            target = current < 0 ? count - 1 : (current - 1 + count) % count;
        } else {
            // With 3 scenes, current 2 wraps to 0; -1 gives (−1+1)%3 = 0, the first scene.
            target = (current + 1) % count;
        }
        return sceneMenu.get(target).getURL();
    }

    private int indexOfCurrentScene(ArrayList<SecondMenu> sceneMenu) {
        String url = mWebFragment.getCurrentURL();
        if (url == null || "".equals(url)) {
            return -1;
        }
        String token = CommonUtil.getToken(url);
        for (int i = 0; i < sceneMenu.size(); i++) {
            SecondMenu menu = sceneMenu.get(i);
            // A scene matches by the same address, by the same address followed by more query
            // after "&", or by an equal non-empty token taken from the page address; the first
            // match wins.
            if (url.equals(menu.getURL()) || url.startsWith(menu.getURL() + "&")
                    || (token != null && !"".equals(token) && token.equals(menu.getToken()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 把二级菜单中该场景的token交给主界面，决定底部按钮。
     */
    public String getToken(int position) {
        // An invalid position sends "" to setFragmentBtn as well.
        String token = (position >= 0 && position < mSceneMenu.size()) ? mSceneMenu.get(position).getToken() : "";
        mActivity.setFragmentBtn(token);
        return token;
    }
}
