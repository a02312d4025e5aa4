package com.example.iland.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.iland.TestServer;
import com.example.iland.TestServer.Reply;
import com.example.iland.common.CommonDefind.E_USER_IDENTITY;
import com.example.iland.common.UserConfig;
import com.example.iland.model.ActionPublishResultModel;
import com.example.iland.model.AntiCheckModel;
import com.example.iland.model.AuctionInfoModel;
import com.example.iland.model.AuthorActionModel;
import com.example.iland.model.AuthorClassesModel;
import com.example.iland.model.AuthorWorkInfoModel;
import com.example.iland.model.AuthorWorkModel;
import com.example.iland.model.DataBaseModel;
import com.example.iland.model.IbeaconModel;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.SceneModel;
import com.example.iland.model.SmsModel;
import com.example.iland.model.UpdateUserInfoModel;
import com.example.iland.model.UserModel;
import com.example.iland.model.WrokPublishResultModel;
import com.example.iland.util.FileUploadUtils;
import com.google.gson.Gson;
import com.test.tryndk.Hello;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/** ConnectHelper's calls against the backend replacement, read as the screens read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectHelperTest {
    private final ConnectHelper helper = ConnectHelper.getInstance();
    private final ConnectResponseParser parser = new ConnectResponseParser();
    private final Gson gson = new Gson();
    private String host;

    @Before
    public void setUp() {
        host = TestServer.start().substring("http://".length());
        helper.init(RuntimeEnvironment.getApplication());
    }

    private UserModel login(String name, String password, ArrayList<LocalSceneModel> topScene, String[] homePage) {
        Reply r = new Reply();
        helper.doUserLogin(name, password, r, r);
        UserModel user = new UserModel();
        assertEquals(0, parser.parserUserLogin(r.await(), user, topScene, homePage));
        return user;
    }

    private <T> T call(Class<T> model, Call call) {
        Reply r = new Reply();
        call.send(r);
        return gson.fromJson(r.await(), model);
    }

    private interface Call {
        void send(Reply r);
    }

    /** J1, J20, J25 (title), J30: register by uuid, login, profile, scenes synced and titled. */
    @Test
    public void registerLoginProfileAndScenes() {
        String uuid = "device-" + System.nanoTime();
        Reply reg = new Reply();
        helper.doUserRegister(uuid, reg, reg);
        String[] pwd = new String[1];
        assertEquals(0, parser.parserUserRegister(reg.await(), pwd));

        Reply wrong = new Reply();
        helper.doUserLogin(uuid, pwd[0] + "0", wrong, wrong);
        assertNotEquals(0, parser.parserUserLogin(wrong.await(), new UserModel(), new ArrayList<LocalSceneModel>(), new String[1]));

        UserModel user = login(uuid, pwd[0], new ArrayList<LocalSceneModel>(), new String[1]);
        assertEquals(E_USER_IDENTITY.E_IDENTITY_COMMON, user.getUserIdentity());
        final String wx = user.getWechaId();
        UserConfig.getInstance().init(RuntimeEnvironment.getApplication(), user);

        Reply info = new Reply();
        helper.updateUserInfo(wx, "小岛", -1, 1, "浙江", "杭州", null, "签名", null, info, info);
        UpdateUserInfoModel update = new UpdateUserInfoModel();
        assertEquals(0, parser.parserUpdateUserInfo(info.await(), update));
        assertEquals("common", update.getBusiness());
        SmsModel sms = call(SmsModel.class, r -> helper.getSms("13800000000", r, r));
        assertTrue(sms.code.matches("\\d{6}"));

        Reply title = new Reply();
        helper.getWebToken("museum", host, title, title);
        LocalSceneModel scene = new LocalSceneModel();
        assertEquals(0, parser.parserGetWebTitle(title.await(), scene));
        assertEquals("示例美术馆", scene.getTitle());
        scene.setToken("museum");
        scene.setPrefix(host);
        for (int type = 0; type <= 1; type++) {
            Reply up = new Reply();
            helper.uploadScene(new ArrayList<>(Collections.singletonList(scene)), type, up, up);
            assertEquals(0, parser.parserUploadScene(up.await()));
        }

        Reply tokens = new Reply();
        helper.getGetToken(wx, tokens, tokens);
        ArrayList<LocalSceneModel> scenes = new ArrayList<>();
        assertEquals(0, parser.parserGetSceneToken(tokens.await(), scenes));
        assertEquals("museum", scenes.get(0).getToken());
        assertEquals(host, scenes.get(0).getPrefix());

        ArrayList<LocalSceneModel> top = new ArrayList<>();
        String[] home = new String[1];
        UserModel again = login(uuid, pwd[0], top, home);
        assertEquals("小岛", again.getTrueName());
        assertEquals(1, again.getSex());
        assertEquals("示例美术馆", top.get(0).getTitle());
        assertEquals("http://" + host + "/index.php?g=Wap&m=Index&a=index&token=museum", home[0]);
    }

    /** J13-J17: classes, publish, list, edit, auction, delete; an activity read through the work info. */
    @Test
    public void authorWorksActivitiesAndAuction() {
        UserModel user = login("artist", "artist123", new ArrayList<LocalSceneModel>(), new String[1]);
        assertEquals(E_USER_IDENTITY.E_IDENTITY_AUTHOR, user.getUserIdentity());
        final String wx = user.getWechaId();
        final String name = "work-" + System.nanoTime();
        final AuthorClassesModel.AuthorClassesDataModel cls =
                call(AuthorClassesModel.class, r -> helper.getClasses(wx, r, r)).data.get(0);

        assertEquals("0", call(WrokPublishResultModel.class, r -> helper.publishAuthorWork(wx, cls.id, cls.name,
                "http://" + host + "/p/1.jpg", "info", name, "writer", "2016-01-02", "http://" + host + "/p/1.jpg,http://" + host + "/p/2.jpg", r, r)).status);
        AuthorWorkModel works = call(AuthorWorkModel.class, r -> helper.getAuthorWork(wx, "", 20, name, r, r));
        assertEquals(1, works.data.size());
        final String id = works.data.get(0).id;
        assertEquals(2, works.data.get(0).pic_arr.size());
        assertEquals(0, call(AuthorWorkModel.class, r -> helper.getAuthorWork(wx, id, 20, name, r, r)).data.size());

        assertEquals("0", call(WrokPublishResultModel.class, r -> helper.editAuthorWork(wx, cls.id, cls.name,
                "http://" + host + "/p/3.jpg", "info2", name + "b", "writer", id, "2016-01-03", "http://" + host + "/p/3.jpg", r, r)).status);
        AuthorWorkInfoModel work = call(AuthorWorkInfoModel.class, r -> helper.getAuthorWorkInfo(wx, id, r, r));
        assertEquals(name + "b", work.data.title);
        assertEquals(cls.name, work.data.classname);

        assertEquals("0", call(DataBaseModel.class, r -> helper.addAuction(wx, id, name, "descr",
                "2030-01-01 10:00:00", "2030-01-02 10:00:00", "100", "10", r, r)).status);
        AuctionInfoModel auction = call(AuctionInfoModel.class, r -> helper.getAuthorWorkInfo(wx, id, r, r));
        assertNotEquals("我要竞拍", auction.data.auction_status);
        assertEquals("100", auction.data.auction.startprice);
        assertEquals("2030-01-01 10:00", auction.from);
        AuthorWorkModel auctions = call(AuthorWorkModel.class, r -> helper.getAuctionWork(wx, "", 20, r, r));
        assertEquals(id, auctions.data.get(0).id);

        assertEquals("0", call(DataBaseModel.class, r -> helper.deleteWork(wx, id, r, r)).status);
        assertTrue(call(AuthorWorkModel.class, r -> helper.getAuthorWork(wx, "", 20, name, r, r)).data.isEmpty());

        assertEquals("0", call(ActionPublishResultModel.class, r -> helper.publishAction(wx, "http://" + host + "/p/4.jpg",
                "info", name, "writer", "2016-01-04", "http://" + host + "/p/4.jpg", r, r)).status);
        AuthorActionModel actions = call(AuthorActionModel.class, r -> helper.getAuthorAction(wx, "", 20, name, r, r));
        final String actionId = actions.data.get(0).id;
        assertEquals("0", call(WrokPublishResultModel.class, r -> helper.editAuthorAction(wx, "http://" + host + "/p/4.jpg",
                "info2", name + "c", "writer", actionId, "2016-01-04", "http://" + host + "/p/4.jpg", r, r)).status);
        assertEquals(name + "c", call(AuthorWorkInfoModel.class,
                r -> helper.getAuthorWorkInfo("YOUR_WECHAT_ID", actionId, r, r)).data.title);
        assertNotEquals("0", call(AuthorActionModel.class, r -> helper.getAuthorAction(wx, actionId, 20, name, r, r)).status);
    }

    /** J28, J27, J26: a tag bound to a work and checked; an unknown tag and a bind to no work refused. */
    @Test
    public void nfcBindAndCheck() {
        final String wx = login("artist", "artist123", new ArrayList<LocalSceneModel>(), new String[1]).getWechaId();
        final String name = "nfc-" + System.nanoTime();
        call(WrokPublishResultModel.class, r -> helper.publishAuthorWork(wx, "1", "油画", "http://" + host + "/p/n.jpg", "i",
                name, "w", "2016-01-02", "http://" + host + "/p/n.jpg", r, r));
        final String id = call(AuthorWorkModel.class, r -> helper.getAuthorWork(wx, "", 20, name, r, r)).data.get(0).id;
        final String chk = "chk" + id;
        final String uid = Hello.getHello("04A2B3C4D5", 0);

        Reply bind = new Reply();
        helper.getAntiBind(wx, chk, uid, Hello.getHello(id, 1), Hello.getHello(id, 0), bind, bind);
        assertEquals(0, parser.parsergetAntiBind(bind.await(), new String[1]));
        assertEquals("1", call(AuthorWorkInfoModel.class, r -> helper.getAuthorWorkInfo(wx, id, r, r)).data.is_bind);

        AntiCheckModel check = call(AntiCheckModel.class, r -> helper.getAntiCheck(wx, chk, uid, 1, r, r));
        assertEquals("0", check.status);
        assertTrue(check.url.contains("?") && check.url.contains("id=" + id));
        assertEquals(name, check.info.title);
        assertFalse(check.author_url.isEmpty());

        AntiCheckModel fake = call(AntiCheckModel.class, r -> helper.getAntiCheck(wx, chk, Hello.getHello("FF", 0), 0, r, r));
        assertNotEquals("0", fake.status);
        assertFalse(fake.verifyResult.isEmpty());

        Reply again = new Reply();
        helper.getAntiBind(wx, chk, uid, Hello.getHello("0", 1), Hello.getHello("0", 0), again, again);
        String[] error = new String[1];
        assertTrue(parser.parsergetAntiBind(again.await(), error) > 0);
        assertFalse(error[0].isEmpty());
    }

    /** J25, J30: an iBeacon scan and a location find the seeded scenes on the lookup host. */
    @Test
    public void beaconAndNearbyLookups() {
        Reply beacon = new Reply();
        helper.getIbeaconInfo("fda50693-a4e2-4fb1-afcf-c6eb07647825 10001 2,unknown 1 1", beacon, beacon);
        ArrayList<IbeaconModel> found = new ArrayList<>();
        int[] sound = new int[1];
        assertEquals(0, parser.parserIbeacon(beacon.await(), found, sound));
        assertEquals(1, found.size());
        assertEquals("http://" + host + "/index.php?g=Wap&m=Index&a=index&token=lakepark", found.get(0).getLongURL());

        Reply nearby = new Reply();
        helper.getNearbyScene(120.179, 30.29, nearby, nearby);
        ArrayList<SceneModel> scenes = new ArrayList<>();
        assertEquals(0, parser.parserNearbyScene(nearby.await(), scenes));
        assertEquals("城市图书馆", scenes.get(0).getName());
        assertTrue(scenes.get(0).getDistance() < scenes.get(1).getDistance());
    }

    /** J10, J14: a picked image goes to the upload host, which answers its address and serves it. */
    @Test
    public void imageUploadIsServed() throws Exception {
        File file = File.createTempFile("pick", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final List<String> urls = new Vector<>();
        new FileUploadUtils().uploadFile(file.getPath(), new FileUploadUtils.UploadCallback() {
            @Override
            public void uploadSuccess(List<String> imgUrlList) {
                urls.addAll(imgUrlList);
            }

            @Override
            public void uploadError() {
                urls.add("error");
            }
        });
        TestServer.waitFor(() -> !urls.isEmpty());
        assertTrue(urls.get(0), urls.get(0).startsWith("http://" + host + "/uploads/"));
        HttpURLConnection image = (HttpURLConnection) new URL(urls.get(0)).openConnection();
        assertEquals(200, image.getResponseCode());
        assertEquals("image/jpeg", image.getContentType());
    }
}
