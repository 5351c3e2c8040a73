/*
 * Settings screen with a four-entry menu: About opens the about screen, Check Update compares
 * versions, Rate Us opens the store page, and Share App sends a text share with the store link.
 * Clicks are dispatched by list position, so the order of menuItems and the switch cases must stay
 * matched. For the update check, checkForUpdate reads the installed versionName on the main thread
 * and starts VersionCheckTask. That task fetches the store's version in doInBackground and reports
 * the outcome as a toast in onPostExecute.
 */
package com.valvolix.fire.photo.text.sticker;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvolix.fire.photo.text.sticker.adapter.StringListAdapter;

import org.jsoup.Jsoup;

import screen.transition.anim.TransitionAnimator;

public class FirePhotoTextSticker_Palladium_Setting_Activity extends AppCompatActivity {

    /**
     * Store page the update check reads; the package name is appended.
     */
    public static String storePageUrl = "https://play.google.com/store/apps/details?id=";

    /**
     * Indexes 0 to 3 map to the switch cases in the item click listener; reordering these strings
     * means reordering those cases.
     */
    String[] menuItems = new String[] {"About", "Check Update", "Rate Us", "Share App"};
    ListView listView;
    LinearLayout backButton;
    TextView toolbarTitle;
    /**
     * Looks up this package's info with no extra flags and passes its versionName as the task's
     * only argument, which the task keeps as installedVersion.
     */
    private void checkForUpdate()
    {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try
        {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // info stays null if the package lookup fails, so this line would then throw.
        String currentVersion = info.versionName;
        // Starts the background lookup; onPostExecute compares the fetched version with this one.
        new VersionCheckTask().execute(currentVersion);
    }

    /**
     * Must run after setContentView so that the ids resolve in the inflated layout.
     */
    private void bindViews()
    {
        backButton=(LinearLayout)findViewById(R.id.btn_back);
        listView=(ListView)findViewById(R.id.listview);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_txt);
    }

    @Override public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firephototextsticker_palldium_activity_setting);
        bindViews();
        toolbarTitle.setText("Setting");
        toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size));
        // The adapter gets the application context rather than this activity.
        StringListAdapter adapter =new StringListAdapter(getApplicationContext(), menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = null;
                // position is the index into menuItems of the row that was tapped.
                switch(position)
                {
                    case 0:
                        intent = new Intent(FirePhotoTextSticker_Palladium_Setting_Activity.this,FirePhotoTextSticker_Palladium_About_Activity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        // This toast appears right away; the result toast arrives later from
                        // onPostExecute, once the network lookup finishes.
                        Toast.makeText(FirePhotoTextSticker_Palladium_Setting_Activity.this,"check update",Toast.LENGTH_SHORT).show();
                        checkForUpdate();
                        break;
                    case 2:
                        // Opens the store details page for this package with ACTION_VIEW, letting
                        // the system pick an app that can show it.
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(goToMarket);
                        break;
                    case 3:
                        Intent sharingIntent=new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // The shared text has the form "<app_share_text> : <app_name> ( <store
                        // link for this package> )".
                        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                                getResources().getString(R.string.app_share_text)+" : "+getResources().getString(R.string.app_name)+" ( https://play.google.com/store/apps/details?id="+getPackageName()+" )");
                        startActivity(Intent.createChooser(sharingIntent,"Share link!"));
                        // The fade transition is applied right after the chooser is launched.
                        TransitionAnimator.animate(FirePhotoTextSticker_Palladium_Setting_Activity.this,"fadein-to-fadeout");
                        break;
                    default:
                        break;
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

	/**
	 * Takes the installed version as its single String argument and yields the store's version
	 * string, or null. Only doInBackground runs off the UI thread; onPostExecute runs back on it,
	 * so it can show a toast.
	 */
	private class VersionCheckTask extends AsyncTask<String, Void, String>  {
        String latestVersion, installedVersion;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloads the store page for this package with Jsoup and takes the own text of the first
         * element whose itemprop is softwareVersion. If anything fails, such as the network or no
         * such element (first() then gives null and ownText throws), the exception is printed and
         * latestVersion stays null, and that null is returned.
         */
        protected String fetchLatestVersion(String ... strings)
        {
            try
            {
                latestVersion=Jsoup.connect(storePageUrl+getPackageName()).get()
                        .getElementsByAttributeValue("itemprop","softwareVersion").first().ownText();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return(latestVersion);
        }
        @Override
        protected String doInBackground(String ... strings) {
            // strings[0] is the versionName passed by checkForUpdate.
            installedVersion = strings[0];
            return fetchLatestVersion(strings);
        }

        @Override
        protected void onPostExecute(String latest) {
            // There are three outcomes, and the match is exact string equality. With installed
            // "1.2", a fetched "1.2" gives "App is up to date" and "1.3" gives "Update available:
            // 1.3". A fetched "1.2.0" would also count as an update, and null gives the failure
            // message.
            String message = latest == null ? "Could not check for update"
                    : latest.equals(installedVersion) ? "App is up to date" : "Update available: " + latest;
            Toast.makeText(FirePhotoTextSticker_Palladium_Setting_Activity.this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
