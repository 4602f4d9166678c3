package com.veldanor.veldanorApp.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import com.veldanor.veldanorApp.activity.MarketActivity;
import com.veldanor.veldanorApp.activity.WallActivity;

import app.data.FileInfo;
import app.billing.PurchaseExpiry;
import app.ui.adapter.PremiumWallAdapter;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class VeldaNorSoapClient {
    //The namespace used by the web service
    private final static String NAMESPACE = "http://tempuri.org/";
    //The service of every action but GetNewRoomsListFull2; BooleanCallback checks it too
    public static final String ANDROID_SERVICE_URL = "https://android.service.example/tools/RoomServiceAndroid.asmx";
    //The name of the method we want to invoke in the service
    private String action;
    //The action string you use when calling the method
    private String soapAction;
    
    //The instance of the context that called the service
    private Context context;
    
    //The user's current credit value
    private int credits = 0;
    
    //Returned by the request methods
    private final ResultHolder results = new ResultHolder();
    
    /**
     * Creates a new instance of the client.
     * @param context The application's main context.
     */
    public VeldaNorSoapClient(Context context){
        this.context = context;
    }
    
    //Maps a numeric room code to its default image name and renames the room on the server
    private String chooseImageName(String userID, int index)
    {
        String result = "";
        String[] rooms = {
            "dreamstime_xxl_8870099.jpg",
            "dreamstime_xxl_9192990.jpg",
            "dreamstime_xxl_12612498.jpg",
            "dreamstime_xxl_14866140.jpg",
            "dreamstime_xxl_33890285.jpg",
            "dreamstime_xxl_34366509.jpg",
            "dreamstime_xxl_39816868.jpg",
            "dreamstime_xxl_42775824.jpg",
            "dreamstime_xxl_43250984.jpg",
            "dreamstime_xxl_43854520.jpg",
            "dreamstime_xxl_45531332.jpg",
            "dreamstime_xxl_47658154.jpg",
            "dreamstime_xxl_47981109.jpg",
            "dreamstime_xxl_48627496.jpg",
            "dreamstime_xxl_50096923.jpg",
            "dreamstime_xxl_53675395.jpg",
            "dreamstime_xxl_54280853.jpg",
            "dreamstime_xxl_58651047.jpg",
            "dreamstime_xxl_58652239.jpg",
            "dreamstime_xxl_63701519.jpg",
            "dreamstime_xxl_68248851.jpg",
            "dreamstime_xxl_71584216.jpg",
            "dreamstime_xxl_72257353.jpg",
            "dreamstime_xxl_72657878.jpg",
            "dreamstime_xxl_73876993.jpg",
            "dreamstime_xxl_79290250.jpg",
            "dreamstime_xxl_79724884.jpg",
            "dreamstime_xxl_81225117.jpg",
            "dreamstime_xxl_81370221.jpg",
            "dreamstime_xxl_85647242.jpg",
            "dreamstime_xxl_89073280.jpg",
            "dreamstime_xxl_90876380.jpg",
            "dreamstime_xxl_91174422.jpg",
            "dreamstime_xxl_91854335.jpg",
            "dreamstime_xxl_97741053.jpg",
            "dreamstime_xxl_100526728.jpg",
            "dreamstime_xxl_107956810.jpg",
            "dreamstime_xxl_109585613.jpg",
            "dreamstime_xxl_109821168.jpg",
            "dreamstime_xxl_110222296.jpg",
            "dreamstime_xxl_116716623.jpg",
            "dreamstime_xxl_116944407.jpg",
            "dreamstime_xxl_117233414.jpg",
            "dreamstime_xxl_117643302.jpg",
            "dreamstime_xxl_117643371.jpg",
            "dreamstime_xxl_117643432.jpg",
            "dreamstime_xxl_117802890.jpg",
            "dreamstime_xxl_117803474.jpg",
            "dreamstime_xxl_117804051.jpg",
            "dreamstime_xxl_118461322.jpg",
            "dreamstime_xxl_31118528.jpg",
            "dreamstime_xxl_32631853.jpg",
            "dreamstime_xxl_46003834.jpg",
            "dreamstime_xxl_46630248.jpg",
            "dreamstime_xxl_49421436.jpg",
            "dreamstime_xxl_63700032.jpg",
            "dreamstime_xxl_65933964.jpg",
            "dreamstime_xxl_74536972.jpg",
            "dreamstime_xxl_76488890.jpg",
            "dreamstime_xxl_77526504.jpg",
            "dreamstime_xxl_81819714.jpg",
            "dreamstime_xxl_85015183.jpg",
            "dreamstime_xxl_85823351.jpg",
            "dreamstime_xxl_90782635.jpg",
            "dreamstime_xxl_90782724.jpg",
            "dreamstime_xxl_93463589.jpg",
            "dreamstime_xxl_95484569.jpg",
            "dreamstime_xxl_97808273.jpg",
            "dreamstime_xxl_107211195.jpg",
            "dreamstime_xxl_109067393.jpg",
            "dreamstime_xxl_65167692.jpg",
            "dreamstime_xxl_124263286.jpg",
            "dreamstime_xxl_137909350.jpg",
            "dreamstime_xxl_144775896.jpg",
            "dreamstime_xxl_155435886.jpg",
            "dreamstime_xxl_176810952.jpg"
        };
        // Room codes are 1-based: code 1 maps to the first entry and the table has 76 entries.
        // Code 0 or anything above 76 throws, and that ends the whole GetAllRoomsByUserID response
        // in the catch of callService.
        result = rooms[index-1];
        // renameRoom overwrites the shared action and soapAction fields and queues a RenameRoom
        // task; the current request keeps the values its task took when it was created.
        this.renameRoom(userID, index, result);
        return result;
    }
    //Data model class for Room
    public class Room implements Comparable<Room>{
        //Room name as from server
        private String name;
        //Room date as from server
        private Date date;
        //Format of the dates returned by the service; parse ignores any fraction of a second after it
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        
        public String getName() {
            return name;
        }
        
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public int compareTo(Room o) {
            // Sorts rooms by date, oldest first. A room whose date failed to parse has a null
            // date, and comparing it throws, which ends the response in the catch of callService.
            return this.getDate().compareTo(o.getDate());
        }

        public Date getDate() {
            return date;
        }

        public void setDate(String date) {
            try {
                this.date = dateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    
    //Returned by the request methods
    public class ResultHolder{
    }
    
    //Saves new rooms to the database
    private void saveNewRooms(List<FileInfo> lst){
        //The currently owned premium wall names
        List<String> premiumWallNames = new ArrayList<>();
        File premiumFolder = WallActivity.premiumWallsDir;
        if(premiumFolder.isDirectory()){
            premiumWallNames = new ArrayList<>(Arrays.asList(premiumFolder.list()));
        }
        //Retrieve the instance of the DAO in order to access the table
        PictureDao2 dao = AppDatabase.getInstance(context).pageDao();
        //the maximum room position currently stored within the database
        int maxPage = dao.getMaxPosition();
        //format dates according to the UI
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        //Cycle through the new rooms
        for(FileInfo q : lst){
            //Search for the page
            RoomPicture p = dao.getByFileName(q.getFile());
            if(p != null){
                //The page was already present in the database. If the premium
                //wall was downloaded, skip
                if(premiumWallNames.contains(p.getFileName())){
                    continue;
                }
            }
            //Increase the maxPage counter
            ++maxPage;
            //Save the room to the database
            p = new RoomPicture(q.getFile(), false, maxPage, q.getLineLength(), q.getRealLength(),
                    q.getPosX(), q.getPosY(), q.isFree());
            //Set the room's publication date
            p.setDateAdded(df.format(new Date()));
            //Get an instance to the market activity
            MarketActivity ma = MarketActivity.getInstance();
            ma.downloadRoomImage(q.getUrl(), p);
            // The same file is also fetched as .png. replace changes every ".jpg" in the name, not
            // just the extension.
            ma.downloadRoomImage(q.getUrl().replace(".jpg", ".png"), p);
        }
    }
    
    //Returns true if a string digit is an int
    private static boolean isInteger(String digit){
        try{
            // Accepts a leading sign. Rejects blanks, decimals and values outside the int range,
            // so those names are never treated as room codes.
            Integer.parseInt(digit);
            return true;
        }
        catch(NumberFormatException ex){
            return false;
        }
    }
    
    //Returns the service url, with its scheme and host replaced by the system property
    //"veldanor.server" (e.g. http://127.0.0.1:8080) when that property is set
    public static String serverUrl(String url){
        String server = System.getProperty("veldanor.server");
        if(server == null || server.isEmpty()){
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }
    
    //Returns the result of a web service call. Should be called in an asyncTask,
    //since it performs a network task
    private String callService(String action, String soapAction, String... params){
        //Create the request object
        SoapObject request = new SoapObject(NAMESPACE, action);
        
        PropertyInfo param;
        PropertyInfo param2;
        PropertyInfo param3;
        
        switch (action){
            //This value is different since it works with Integers instead of strings
            case "StoreCredit":
                param2 = new PropertyInfo();
                param2.setNamespace(NAMESPACE);
                param2.setType(PropertyInfo.INTEGER_CLASS);
                param2.setName("creditsValue");
                // storeCredits always passes an int converted to text, so this parse cannot fail
                // for that caller.
                param2.setValue(Integer.parseInt(params[1]));
                request.addProperty(param2);
                break;
            case "StoreRoom":
                param2 = new PropertyInfo();
                param2.setNamespace(NAMESPACE);
                param2.setType(PropertyInfo.STRING_CLASS);
                param2.setName("roomFileName");
                param2.setValue(params[1]);
                request.addProperty(param2);
                break;
            case "StorePurchase":
                param2 = new PropertyInfo();
                param2.setNamespace(NAMESPACE);
                param2.setType(PropertyInfo.STRING_CLASS);
                param2.setName("inAppPurchase");
                param2.setValue(params[1]);
                request.addProperty(param2);
                break;
        //Multiple parameter requests
            case "RenameRoom":
                //Build the param 2
                param2 = new PropertyInfo();
                param2.setNamespace(NAMESPACE);
                param2.setType(PropertyInfo.STRING_CLASS);
                param2.setName("roomFileNameOld");
                // params[1] is the room code as text and params[2] is its image name.
                param2.setValue(params[1]);
                request.addProperty(param2);
                //Build the param 3
                param3 = new PropertyInfo();
                param3.setNamespace(NAMESPACE);
                param3.setType(PropertyInfo.STRING_CLASS);
                param3.setName("roomFileNameNew");
                param3.setValue(params[2]);
                request.addProperty(param3);
                break;
            default:
                break;
        }
        
        //If the request does not need a user id, skip the fundamental user
        //param adding
        if(!action.equals("GetNewRoomsListFull2")){
            param = new PropertyInfo();
            param.setNamespace(NAMESPACE);
            param.setType(PropertyInfo.STRING_CLASS);
            param.setName("userID");
            param.setValue(params[0]);
            request.addProperty(param);
        }
        
        //Now, creates a new instance of SOAP serialization envelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        
        //The new rooms list is served by a different endpoint
        String url = action.equals("GetNewRoomsListFull2") ? "https://www.service.example/tools/roomservice.asmx"
                : ANDROID_SERVICE_URL;
        HttpTransportSE httpTransport = new HttpTransportSE(serverUrl(url));
    
        try {
            //Send the request to the API
            httpTransport.call(soapAction, envelope);
            //Requests that return data
            if(!action.equals("StoreRoom") && !action.equals("StorePurchase") && !action.equals("StoreCredit")
                    && !action.equals("RenameRoom")){
                if(action.equals("GetNewRoomsListFull2")){
                    SoapObject response = (SoapObject) envelope.getResponse();
                    List<FileInfo> rooms = new ArrayList<>();
                    if(response != null && response.getPropertyCount() > 0){
                        // Property 0 of the response holds the list, and each item's fields are
                        // read by position. If any field fails to parse, the whole list is dropped
                        // and saveNewRooms is not called.
                        SoapObject items = (SoapObject) response.getProperty(0);
                        for(int i = 0; i < items.getPropertyCount(); i++){
                            FileInfo r = new FileInfo();
                            SoapObject item = (SoapObject) items.getProperty(i);
                            r.setFile(item.getPropertyAsString(0));
                            r.setDateVoting(item.getPropertyAsString(1));
                            r.setLineLength(Double.parseDouble(item.getPropertyAsString(2)));
                            r.setRealLength(Double.parseDouble(item.getPropertyAsString(3)));
                            r.setPosX(Double.parseDouble(item.getPropertyAsString(4)));
                            r.setPosY(Double.parseDouble(item.getPropertyAsString(5)));
                            r.setUrl(item.getPropertyAsString(6));
                            r.setFree(Boolean.parseBoolean(item.getPropertyAsString(7)));
                            rooms.add(r);
                        }
                        saveNewRooms(rooms);
                    }
                }
                else{
                    SoapObject response = (SoapObject) envelope.getResponse();
                    if(action.equals("GetAllRoomsByUserID")){
                        List<Room> rooms = new ArrayList<>();
                        if(response != null && response.getPropertyCount() > 0){
                            SoapObject items = (SoapObject) response.getProperty(0);
                            for(int i = 0; i < items.getPropertyCount(); i++){
                                SoapObject item = (SoapObject) items.getProperty(i);
                                String name = item.getPropertyAsString(0);
                                String date = item.getPropertyAsString(1);
                                //Numeric names are room codes that still need their image name
                                if(isInteger(name)){
                                    name = chooseImageName(params[0], Integer.parseInt(name));
                                }
                                Room room = new Room();
                                room.setName(name);
                                room.setDate(date);
                                rooms.add(room);
                            }
                            // Rooms are unlocked in date order. An "ALL" entry unlocks every room
                            // and refreshes the unlocker instead of unlocking a room by that name.
                            Collections.sort(rooms);
                            for(Room room : rooms){
                                if(room.getName().equals("ALL")){
                                    PremiumWallAdapter.unlockPremium(context);
                                    PremiumWallAdapter.setPremiumOverride();
                                    continue;
                                }
                                PremiumWallAdapter.purchaseWall(context, room.getName());
                            }
                        }
                    }
                    else if(action.equals("GetAllPurchasesByUserID")){
                        // The parsed subscriptions stay local to this branch and are not stored
                        // anywhere.
                        List<Subscription> purchases = new ArrayList<>();
                        if(response != null && response.getPropertyCount() > 0){
                            SoapObject items = (SoapObject) response.getProperty(0);
                            for(int i = 0; i < items.getPropertyCount(); i++){
                                Subscription s = new Subscription();
                                SoapObject item = (SoapObject) items.getProperty(i);
                                String sku = item.getPropertyAsString(0);
                                String expiry = item.getPropertyAsString(1);
                                // setSku must come before setExpiry, because setExpiry reads sku
                                // to choose the billing period and would fail on a null sku.
                                s.setSku(sku);
                                s.setExpiry(expiry);
                                purchases.add(s);
                            }
                        }
                    }
                    else if(action.equals("GetAllCreditsByUserID") && response != null && response.getPropertyCount() > 0){
                        // The credit value sits two levels deep in the response. If parsing fails,
                        // the previous credits value is kept.
                        SoapObject creditItem = (SoapObject) ((SoapObject) response.getProperty(0)).getProperty(0);
                        try{
                            credits = Integer.parseInt(creditItem.getPropertyAsString(0));
                        }
                        catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
                return "";
            }
            //Store requests return a status string
            String result = envelope.getResponse().toString();
            // Only the exact text "200 OK" counts as success. A stored room is unlocked locally
            // only after the server confirms it.
            if(result.equals("200 OK")){
                if(action.equals("StoreRoom")){
                    unlockStoredRoom(params[1]);
                }
                System.out.println("OK STORED");
                return "";
            }
            return "Wrong soapResult code: " + result;
        } catch (Exception exception) {
            exception.printStackTrace();
            // The message of a caught exception can be null, so callers may get null instead of a
            // string.
            return exception.getMessage();
        }
    }
    
    //Unlocks a room locally once it was stored on the server
    private void unlockStoredRoom(String roomName){
        if(roomName.equals("ALL")){
            PremiumWallAdapter.unlockPremium(context);
        }
        else{
            PremiumWallAdapter.purchaseWall(context, roomName);
        }
    }
    
    //Renames a bought room
    private void renameRoom(String userID, int roomCode, String newRoomName)
    {
        //We set the actions accordingly and execute the task
        action = "RenameRoom";
        //Set the soap action
        soapAction = NAMESPACE + action;
        new SoapTask().execute(new String[]{userID, String.valueOf(roomCode), newRoomName});
    }
    public class Subscription{
          
        private Date expiry;
        private boolean valid = false;

        private void updateValidity() {
            // valid is computed only when the expiry is set, so it goes stale after that moment
            // passes.
            this.valid = new Date().getTime() < this.expiry.getTime();
        }
        private String sku;

        public Date getExpiry() {
            return expiry;
        }

        public String getSku() {
            return sku;
        }

        public void setExpiry(String expiry) {
            //Parse the normal date; parse ignores any fraction of a second after it
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                // The server date is the start of the period. One month or one year is added when
                // the sku contains "monthly" or "yearly". Any other sku keeps the date as sent.
                this.expiry = dateFormat.parse(expiry);
                //Add one month or year, depending on the sku type
                Calendar cal = Calendar.getInstance();
                if (this.sku.contains("monthly")){
                    cal.setTime(this.expiry);
                    // Calendar clamps to the end of a shorter month, so a start on the 31st gives
                    // an expiry on the 30th or on the last day of February.
                    cal.add(Calendar.MONTH, 1);
                    this.expiry = cal.getTime();
                }
                else if(this.sku.contains("yearly")){
                    cal.setTime(this.expiry);
                    cal.add(Calendar.YEAR, 1);
                    this.expiry = cal.getTime();
                }
                //Update the subscription validity
                updateValidity();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        @Override
        public String toString() {
            return this.getSku()+" - "+this.getExpiry() +" Valid: "+ (this.valid ? "yes" : "no");
        }
    }
    
    //Subscription billing periods
    public enum BillingPeriod{
        MONTH,
        YEAR
    }
    
    //Stores a subscription purchase for the user
    public ResultHolder storeSubscription(String userID, BillingPeriod legacyToken){
        String skuName = legacyToken == BillingPeriod.MONTH ? "android.example.allroomsmonthly" : "android.example.allroomsyearly";
        this.action = "StorePurchase";
        this.soapAction = NAMESPACE + this.action;
        new SoapTask().execute(new String[]{userID, skuName});
        
        // This is the same empty holder for every call, and it is returned before the request
        // completes.
        return results;
    }
    
    //Stores a credit value for the user
    public void storeCredits(String userID, int creditValue){
        this.action = "StoreCredit";
        this.soapAction = NAMESPACE + this.action;
        new SoapTask().execute(new String[]{userID, String.valueOf(creditValue)});
    }
    
    //Wrapper function to save a subscription to the local settings
    public void saveSubscription(String sku, String token, long expiry){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putString("subs_sku", sku);
        prefs.putString("subs_token", token);
        prefs.putLong("subs_expiry", expiry);
        // apply writes in the background, so a read right after may still see the old values only
        // in another process.
        prefs.apply();
    }
    
    //Retrieve the local subscription settings
    public PurchaseExpiry getSavedSubscription(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String sku = settings.getString("subs_sku", "");
        String token = settings.getString("subs_token", "");
        // When nothing was saved, the sku and token are empty strings and the expiry is -1.
        long expiry = settings.getLong("subs_expiry", -1);
        return new PurchaseExpiry(sku, token, expiry);
    }
    
    //Fetches credits from the server
    public void fetchCredits(String userID){
        this.action = "GetAllCreditsByUserID";
        //Set the soap action
        this.soapAction = NAMESPACE + this.action;
        //Execute the task; the fetched value is shown on the main thread once the request finishes
        AsyncTask t = new SoapTask(){
            @Override
            protected void onPostExecute(String result) {
                MarketActivity.getInstance().setCredits(credits);
            }
        };
        t.execute(new String[]{userID});
    }
    
    //Fetches new public rooms from the server
    public ResultHolder fetchNewRooms(Context context){
        this.action = "GetNewRoomsListFull2";
        //Set the soap action
        this.soapAction = NAMESPACE + this.action;
        // Replaces the client's context for this and all later requests.
        this.context = context;
        new SoapTask().execute(new String[0]);
        return results;
    }
    
    //Fetches all the rooms bought by the user
    public void fetchUserRooms(String userID){
        //Only the function name changes
        this.action = "GetAllRoomsByUserID";
        //Keep in mind that the first parameter is and always will be the USER-ID
        //Set the soap action
        this.soapAction = NAMESPACE + this.action;
        new SoapTask().execute(new String[]{userID});
    }
    
    //Stores a purchased room
    public ResultHolder storeRoom(String userID, String roomCode){
        this.action = "StoreRoom";
        //Set the soap action
        this.soapAction = NAMESPACE + this.action;
        AsyncTask t = new SoapTask();
        try {
            // Blocks until the server replies, so a successful store has unlocked the room before
            // this returns.
            t.execute(new String[]{userID, String.valueOf(roomCode)}).get();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        return results;
    }
    
    //Inner async class for soap connections
    @SuppressLint("StaticFieldLeak")
    private class SoapTask extends AsyncTask<String, Void, String>{
        // The request's action as set when the task is created, so a later request set before
        // this task runs cannot change it.
        private final String action = VeldaNorSoapClient.this.action;
        private final String soapAction = VeldaNorSoapClient.this.soapAction;
        
        @Override
        protected String doInBackground(String... params) {
            return callService(action, soapAction, params);
        }
        
        @Override
        protected void onPostExecute(String result) {
        }

    }
}
