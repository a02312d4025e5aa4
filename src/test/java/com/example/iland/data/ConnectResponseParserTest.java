/*
 * Feeds literal backend replies to ConnectResponseParser and MessageInfoParser. It checks the
 * status code each parser returns and the fields it writes into the models, lists and one-element
 * arrays passed in as outputs. The replies are written with single quotes and turned into JSON by
 * q. The cases cover success, non-zero statuses, malformed input and the mixed shapes the backend
 * sends, such as statuses as strings, nested JSON carried as a string, and escaped unicode inside
 * text.
 */
package com.example.iland.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.iland.common.CommonDefind;
import com.example.iland.model.IbeaconModel;
import com.example.iland.model.LocalSceneModel;
import com.example.iland.model.MessageModel;
import com.example.iland.model.PushMSGModel;
import com.example.iland.model.SceneModel;
import com.example.iland.model.SecondMenu;
import com.example.iland.model.UpdateUserInfoModel;
import com.example.iland.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Server replies as the backend sends them, read by the parsers the screens call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectResponseParserTest {

    private final ConnectResponseParser parser = new ConnectResponseParser();

    /**
     * Swaps every single quote for a double quote, so no reply text written here may hold a real
     * apostrophe.
     */
    private static String q(String json) {
        return json.replace('\'', '"');
    }

    @Test
    public void loginAndRegister() {
        // The doubled backslash survives the JSON layer as a literal backslash-u escape, which the
        // parser must decode itself for the true name to equal the character asserted below.
        String reply = q("{'status':0,'error':'','login_token_value':'wx1','tel':'138','token':'utok','business':'art',"
                + "'detail':{'sex':1,'age':'25','username':'u','city':'c','province':'p','truename':'\\\\u5f20','pic':'http://h/p.png','memo':'m'},"
                + "'top_scene':[{'mPrefix':'h:1','mToken':'t1','mTitle':'T1','mSceneIcon':'i','mSceneType':6}],'homepage':'http://h:1/home'}");
        UserModel user = new UserModel();
        ArrayList<LocalSceneModel> scenes = new ArrayList<>();
        // One-element arrays act as out parameters, and the parser writes the home page URL into
        // index 0.
        String[] home = new String[1];
        assertEquals(0, parser.parserUserLogin(reply, user, scenes, home));
        assertEquals("wx1", user.getWechaId());
        assertEquals("utok", user.geToken());
        // The business value art maps to the author identity; the later reply with business x maps
        // to the common one.
        assertEquals(CommonDefind.E_USER_IDENTITY.E_IDENTITY_AUTHOR, user.getUserIdentity());
        assertEquals(1, user.getSex());
        assertEquals(25, user.getAge());
        assertEquals("张", user.getTrueName());
        assertEquals("m", user.getSignature());
        assertEquals(1, scenes.size());
        assertEquals("t1", scenes.get(0).getToken());
        assertEquals(6, scenes.get(0).getSceneType());
        // Scenes read from a login reply come back marked as already uploaded, with 1 in their
        // upload flag.
        assertEquals(1, scenes.get(0).getHasUpload());
        assertEquals("http://h:1/home", home[0]);

        UserModel common = new UserModel();
        // With status 3 and no detail object, the parser still sets the identity, and sex keeps -1
        // because no value was read.
        assertEquals(3, parser.parserUserLogin(q("{'status':3,'business':'x'}"), common, scenes, home));
        assertEquals(CommonDefind.E_USER_IDENTITY.E_IDENTITY_COMMON, common.getUserIdentity());
        assertEquals(-1, common.getSex());

        String[] pwd = new String[1];
        assertEquals(0, parser.parserUserRegister(q("{'status':0,'error':'','password':'p1'}"), pwd));
        assertEquals("p1", pwd[0]);
        // Input that is not JSON gives -1 rather than an exception.
        assertEquals(-1, parser.parserUserRegister("not json", pwd));
        // A status sent as the string 2 is read as the number 2.
        assertEquals(2, parser.parserUserRegister(q("{'status':'2','error':'taken'}"), pwd));
    }

    @Test
    public void sceneListTitleAndUpload() {
        ArrayList<LocalSceneModel> scenes = new ArrayList<>();
        assertEquals(0, parser.parserGetSceneToken(q("{'status':0,'error':'','data':[{'token':'t2','title':'T2',"
                + "'baseurl':'127.0.0.1:8080','scenetype':3,'sceneicon':'ic'}]}"), scenes));
        assertEquals("127.0.0.1:8080", scenes.get(0).getPrefix());
        assertEquals("T2", scenes.get(0).getTitle());
        assertEquals(1, scenes.get(0).getHasUpload());
        // A non-zero status leaves the list as it was, still holding the one scene from the
        // previous call.
        assertEquals(1, parser.parserGetSceneToken(q("{'status':1,'error':'no user','data':null}"), scenes));
        assertEquals(1, scenes.size());

        LocalSceneModel titled = new LocalSceneModel();
        // The title comes from data.wxname, while type and icon come from the separate detail
        // object.
        assertEquals(0, parser.parserGetWebTitle(q("{'status':0,'data':{'wxname':'Park'},'detail':{'scenetype':5,'sceneicon':'pi'}}"), titled));
        assertEquals("Park", titled.getTitle());
        assertEquals(5, titled.getSceneType());
        assertEquals("pi", titled.getSceneIcon());
        // With status 4 the empty-string data is not read, and the status is returned.
        assertEquals(4, parser.parserGetWebTitle(q("{'status':4,'error':'unknown','data':''}"), new LocalSceneModel()));

        assertEquals(0, parser.parserUploadScene(q("{'status':0,'error':''}")));
        assertEquals(1, parser.parserUploadScene(q("{'status':1,'error':'bad'}")));
        // An empty-string status cannot be read as a number and gives -1.
        assertEquals(-1, parser.parserUploadScene(q("{'status':''}")));

        ArrayList<SecondMenu> menus = new ArrayList<>();
        assertEquals(0, parser.parserSecondMenu(q("{'status':0,'data':[{'sites':[{'name':'Park','url':'http://h/p'}]}]}"), menus));
        // Only the first site of the first data entry is checked, through its URL.
        assertEquals("http://h/p", menus.get(0).getURL());
    }

    @Test
    public void ibeaconAndNearby() {
        ArrayList<IbeaconModel> beacons = new ArrayList<>();
        int[] sound = new int[]{0};
        // The beacon list is sent as a JSON string inside data, so its quotes are escaped once
        // more before being embedded.
        String data = q("[{'id':'1','title':'B','longurl':'http://h/l','scenetype':'2','icon_url':'u'}]").replace("\"", "\\\"");
        assertEquals(0, parser.parserIbeacon("{\"status\":0,\"data\":\"" + data + "\"}", beacons, sound));
        // A successful beacon reply sets index 0 of the sound flag to 1.
        assertEquals(1, sound[0]);
        assertEquals("http://h/l", beacons.get(0).getLongURL());
        assertEquals("B", beacons.get(0).getTitle());
        sound[0] = 0;
        // On status 1 the parser clears the beacon list, including the entry from the last call.
        // It leaves the sound flag at 0 even though data holds an entry.
        assertEquals(1, parser.parserIbeacon(q("{'status':1,'error':'none','data':[{'id':'2'}]}"), beacons, sound));
        assertTrue(beacons.isEmpty());
        assertEquals(0, sound[0]);

        ArrayList<SceneModel> near = new ArrayList<>();
        // Here status 1 still comes with results, and the parser reads them anyway; a null
        // scenetype becomes 0, and the distance keeps its fraction, 12.5.
        assertEquals(1, parser.parserNearbyScene(q("{'status':1,'data':[{'title':'\\\\u516c\\\\u56ed','longurl':'http://h/n',"
                + "'distance':12.5,'scenetype':null}]}"), near));
        assertEquals("公园", near.get(0).getName());
        assertEquals(12.5, near.get(0).getDistance(), 0.001);
        assertEquals(0, near.get(0).getSceneType());
    }

    @Test
    public void profileAndAntiBind() {
        UpdateUserInfoModel info = new UpdateUserInfoModel();
        assertEquals(0, parser.parserUpdateUserInfo(q("{'status':0,'error':'','business':'art'}"), info));
        assertEquals("art", info.getBusiness());
        UpdateUserInfoModel failed = new UpdateUserInfoModel();
        assertEquals(1, parser.parserUpdateUserInfo(q("{'status':1,'error':'bad code'}"), failed));
        // A failed update writes nothing, so business stays null.
        assertNull(failed.getBusiness());

        String[] error = new String[1];
        assertEquals(0, parser.parsergetAntiBind(q("{'status':0,'error':''}"), error));
        assertEquals(2, parser.parsergetAntiBind(q("{'status':2,'error':'bound'}"), error));
        // The error text of a refused unbind is copied into index 0 for the caller to show.
        assertEquals("bound", error[0]);
    }

    @Test
    public void pushPayloadBecomesAnUnreadMessage() {
        // The message body as a push carries it: a JSON object placed inside the payload as a
        // quoted string.
        String content = q("{'UserId':'u1','UserName':'N','Date':'2016/01/02','HeadUrl':'h','ContentUrl':'http://h/c','Type':2,'Content':'hi'}");
        String payload = "{\"activityName\":\"MessageActivity\",\"activityContent\":" + org.json.JSONObject.quote(content)
                + ",\"notifiTitle\":\"T\",\"notifiContent\":\"【N】hi\",\"notifiType\":\"\"}";
        PushMSGModel push = new PushMSGModel();
        // For this payload the parser returns -1 yet still fills the model, and the test relies on
        // both; an empty notifiType is read as 0.
        assertEquals(-1, parser.parserGetuiInfo(payload, push));
        assertEquals("MessageActivity", push.getActivityName());
        assertEquals("【N】hi", push.getNotifiContent());
        assertEquals(0, push.getNotifiType());

        MessageInfoParser infoParser = new MessageInfoParser();
        // The activity name selects the message parser, which reads activityContent into a
        // MessageModel; any other name gives null, as the last line shows.
        MessageModel msg = (MessageModel) infoParser.getActivityInfo(push.getActivityName(), push.getActivityContent());
        assertEquals("u1", msg.getUserId());
        assertEquals("http://h/c", msg.getContentUrl());
        assertEquals(2, msg.getType());
        // A message from a push starts unread, with a count of 1.
        assertEquals(0, msg.getHasRead());
        assertEquals(1, msg.getCount());
        assertNull(infoParser.getActivityInfo("OtherActivity", content));
    }
}
