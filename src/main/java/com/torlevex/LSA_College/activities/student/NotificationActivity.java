/*
 * Fetches the student's alerts and notices from the server and shows them on four swipeable pages:
 * Inbox, Completed, Pending and Trash. onCreate starts fetchNotification, whose result goes to
 * setNotification; that method sorts the items into the page lists by status, builds the pages and
 * then runs bifurcateUploadDownload. A popup filter narrows all four pages at once by notice type.
 * Each row offers move-to-trash, download and upload actions according to its type. A successful
 * trash request starts the whole fetch-and-build cycle again.
 */
package com.torlevex.LSA_College.activities.student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.server.staff.ServerMethods;
import com.torlevex.LSA_College.services.DownloadService;
import com.torlevex.LSA_College.system.common.DoAsASyncTask;
import com.torlevex.LSA_College.system.common.LSAsyncTask;
import com.torlevex.LSA_College.system.common.LoginUtils;
import com.torlevex.LSA_College.system.common.Utility;
import com.torlevex.LSA_College.util.common.FileChooser;
import com.torlevex.LSA_College.util.common.MobileUtils;
import com.torlevex.LSA_College.util.common.MultiPartUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in fields. Each refetch overwrites the lists, adapters and page layouts
 * instead of merging new data into the old.
 */
public class NotificationActivity extends ActionBarBaseClass {
    /**
     * Raw array from the last fetch. setNotification and bifurcateUploadDownload both read it.
     */
    JSONArray notiList;
    /**
     * Page lists filled by setNotification. One JSONObject can sit in two lists, because inbox
     * also receives the status 5 and status 4 items.
     */
    ArrayList<JSONObject> inbox, pending, completed, trash;
    /**
     * Each adapter stays null when its list was empty at build time. filterList checks for that
     * null case.
     */
    NotiRecyleAdapter inboxAdapter, pendingAdapter, completedAdapter, trashAdapter;
    /**
     * Index of the page shown last, set from onPageSelected. It follows the pager adapter's order:
     * 0 Inbox, 1 Completed, 2 Pending, 3 Trash.
     */
    int pageSelected;
    /**
     * Prebuilt page roots that NotifcationPagerAdapter adds to and removes from the pager, so each
     * page view is reused rather than re-inflated.
     */
    FrameLayout inboxRL, completedRL, pendingRL, trashRL;
    ActionMode actionMode;
    /**
     * Last chosen filter, stored as a notice type code from getFilterType rather than a menu
     * index.
     */
    int filterType;
    /**
     * Parallel lists built by bifurcateUploadDownload. Entry i of each download list describes the
     * same notice, and likewise the two upload lists, so dialog indexes can pick the matching id.
     */
    ArrayList<String> uploadResTitle, downloadResTitle, downloadResId, uploadResId, downloadResType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the fetch, because setNotification later looks up
        // viewPager, more and heading inside it.
        setContentView(R.layout.activity_notification_stu);
        // Nothing else is built here. The pages only appear once the asynchronous fetch returns.
        fetchNotification();
    }

    /**
     * Requests every alert and notice in the background and hands the list to setNotification on
     * the UI thread. moveToTrash calls it again to refresh the screen.
     */
    private void fetchNotification() {
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public Object doInBackground(Object... params) {
                ArrayList<BasicNameValuePair> param = new ArrayList<>();
                param.add(new BasicNameValuePair("moduleId", "alertNtcsModule"));
                param.add(new BasicNameValuePair("operationId", "FETCH_ALL_ALERTS_NOTICES"));

                // Runs on the background thread. Its return value becomes the result handed to
                // onPostExecute.
                return ServerMethods.connectToServerScreen(param);
            }

            @Override
            public void onPostExecute(Object result) {
                // Any result that is not a JSONArray is dropped silently, and the screen keeps
                // whatever it showed before.
                if (result instanceof JSONArray) {

                    JSONArray array = (JSONArray) result;
                    // Index 1 of the response array holds the object whose "obj" array is the
                    // notice list.
                    JSONObject responseObj = MobileUtils.getJSONObject(array, 1);
                    notiList = MobileUtils.getJSONArray(responseObj, "obj");
                    setNotification();
                }
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();
    }

    /**
     * Rebuilds the four page lists from notiList, then builds the pager, the filter button and the
     * heading. Every call starts from empty lists, so a refetch replaces earlier content instead
     * of adding to it.
     */
    private void setNotification() {
        inbox = new ArrayList<>();
        pending = new ArrayList<>();
        completed = new ArrayList<>();
        trash = new ArrayList<>();
        int len = notiList.length();
        for (int i = 0; i < len; i++) {
            JSONObject notiObj = MobileUtils.getJSONObject(notiList, i);
            short status = MobileUtils.getJSONShort(notiObj, "status");

            // Status routing works like this. 14 goes to inbox only, 9 to trash only, 5 to pending
            // and inbox, and 4 to completed and inbox. Any other status matches no case and
            // appears on no page.
            switch (status) {
                case 14: {
                    inbox.add(notiObj);
                    break;
                }
                case 9: {
                    trash.add(notiObj);
                    break;
                }
                case 5: {
                    pending.add(notiObj);
                    inbox.add(notiObj);
                    break;
                }
                case 4: {
                    completed.add(notiObj);
                    inbox.add(notiObj);
                    break;
                }
            }
        }

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        // A new pager adapter is set on each call, which replaces the pages built by any earlier
        // fetch.
        setViewPager(viewPager);

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter menu is blocked while an action mode is open.
                if (actionMode != null)
                    return;

                showFilterOptions(v);
            }
        });

        ((TextView) findViewById(R.id.heading)).setText("All");
        // Runs last, after the pages exist. Its onPostExecute hides the bottom bar views that
        // belong to this layout.
        bifurcateUploadDownload(notiList);
    }

    /**
     * This method is used to bifurcate Download and upload keys
     *
     * @param notiList
     */
    private void bifurcateUploadDownload(final JSONArray notiList) {
        // Builds the download and upload pick lists off the UI thread. Only types 1 and 2 take
        // part. For example, a type 1 notice with uploadedFlag 1 enters both the download and the
        // upload lists, while a type 2 notice enters only the download lists.
        new LSAsyncTask<>(this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public Object doInBackground(Object... values) {

                // The lists are recreated on every run, so titles and ids never carry over from an
                // earlier fetch.
                downloadResTitle = new ArrayList<>();
                downloadResId = new ArrayList<>();
                downloadResType = new ArrayList<>();
                uploadResTitle = new ArrayList<>();
                uploadResId = new ArrayList<>();

                int len = notiList.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = MobileUtils.getJSONObject(notiList, i);
                    int type = MobileUtils.getJSONInt(obj, "type");
                    //enable download/upload only for assignment/study material
                    if (type == 1 || type == 2) {
                        String topicTitle = MobileUtils.getJSONString(obj, "subject");
                        String resoureTitle = MobileUtils.getJSONString(obj, "title");

                        // These three adds always happen together, which keeps index i aligned
                        // across id, type and title.
                        downloadResId.add(MobileUtils.getJSONString(obj, "contentId"));
                        downloadResType.add(MobileUtils.getJSONString(obj, "type"));
                        downloadResTitle.add(topicTitle + "-" + resoureTitle);

                        // Uploads are offered only for type 1 notices whose uploadedFlag is 1. The
                        // two upload lists are appended together, so their indexes stay in step.
                        if (type == 1) {
                            short uploadStatus = MobileUtils.getJSONShort(obj, "uploadedFlag");
                            if (uploadStatus == 1) {
                                uploadResId.add(MobileUtils.getJSONString(obj, "contentId"));
                                uploadResTitle.add(topicTitle + "-" + resoureTitle);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // Both views are hidden whatever the lists contain. The pick lists are therefore
                // not reachable from these views after a fetch.
                findViewById(R.id.bttn_ll_bottom).setVisibility(View.GONE);
                findViewById(R.id.up_down_btn).setVisibility(View.GONE);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();
    }

    /**
     * Builds the upload dialog once from uploadResTitle and shows it on each tap of parent. The
     * tapped index which selects the matching id in uploadResId, because both lists share one
     * order.
     */
    private void setuploadList(View parent) {
        ArrayAdapter<String> detailsAdapter = new ArrayAdapter<>(this, R.layout.staff_suggestion, uploadResTitle);
        final AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setTitle("Select resource to upload")
                .setAdapter(detailsAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        final FileChooser choosePdf = new FileChooser(NotificationActivity.this);
                        choosePdf.setFileListener(new FileChooser.FileSelectedListener() {
                            public void fileSelected(File file) {

                                // The upload starts only after the user picks a file. Closing the
                                // chooser without a choice sends nothing.
                                uploadSelectedFile(file, uploadResId.get(which));
                            }
                        });
                        choosePdf.showDialog();
                        // The list dialog closes at once, while the file chooser stays open on its
                        // own.
                        dialog.dismiss();
                    }
                });


        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.create().show();
            }
        });
    }

    /**
     * Builds the download dialog from downloadResTitle, and a tap on v shows it. The chosen index
     * selects the matching id and type from the parallel lists.
     */
    private void setDownloadList(View v) {
        ArrayAdapter<String> detailsAdapter = new ArrayAdapter<>(this, R.layout.staff_suggestion, downloadResTitle);
        final AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setTitle("Select resource to download")
                .setAdapter(detailsAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {

                        // The title has the form subject-title. "Maths-Unit 1" splits into two
                        // parts, so filename becomes "Unit 1". A title with no hyphen keeps the
                        // whole string, and an input made only of hyphens splits to an empty array
                        // and falls back to " ".
                        String[] fileArr = downloadResTitle.get(which).split("-");
                        String filename = "";
                        if (fileArr.length > 1) {
                            filename = fileArr[1];
                        } else
                            filename = fileArr.length > 0 ? fileArr[0] : " ";

                        // The saved name is contentId_filename, for example "42_Unit 1". An empty
                        // cdnUrl makes startContentDownload use the download URL.
                        startContentDownload(downloadResId.get(which), downloadResType.get(which), downloadResId.get(which)
                                + "_" + filename, "assignment","","",null);
                        dialog.dismiss();
                    }
                });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.create().show();
            }
        });

    }

    /**
     * Shows an anchored, modal menu of notice categories. A choice converts the menu index to a
     * type code and filters all four pages.
     */
    private void showFilterOptions(final View parent) {
        final ListPopupWindow popup = new ListPopupWindow(this);
        // The menu order differs from the type codes, so getFilterType translates each index. The
        // heading shows the same label either way, because filterAllLayouts switches on the type
        // code.
        String[] items = new String[]{"All", "Study Material", "Tests", "Assignments", "Events", "Fees", "Placements", "Attendance", "Others", "Bulletin", "General Material"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.popup_list_menu, items);
        popup.setAdapter(adapter);
        popup.setAnchorView(parent);
        // The popup width is measured from the adapter so that the longest label fits.
        popup.setContentWidth(Utility.measureWidth(adapter, this));
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the type code, not the menu index. "Assignments" at index 3 becomes type
                // 1.
                filterType = getFilterType(position);
                filterAllLayouts(filterType);
                popup.dismiss();
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the anchor's selected state however the popup closes, whether by a choice
                // or a touch outside it.
                parent.setSelected(false);
            }
        });

        parent.setSelected(true);
        popup.show();
    }

    /**
     * position is a type code from getFilterType. Code 2 labels the heading "Study Material", and
     * 0 means no filter.
     */
    private void filterAllLayouts(int position) {
        switch (position) {
            case 0:
                ((TextView) findViewById(R.id.heading)).setText("All");
                break;
            case 1:
                ((TextView) findViewById(R.id.heading)).setText("Assignments");
                break;
            case 2:
                ((TextView) findViewById(R.id.heading)).setText("Study Material");
                break;
            case 3:
                ((TextView) findViewById(R.id.heading)).setText("Tests");
                break;
            case 4:
                ((TextView) findViewById(R.id.heading)).setText("Fees");
                break;
            case 5:
                ((TextView) findViewById(R.id.heading)).setText("Placements");
                break;
            case 6:
                ((TextView) findViewById(R.id.heading)).setText("Events");
                break;
            case 7:
                ((TextView) findViewById(R.id.heading)).setText("Attendance");
                break;
            case 8:
                ((TextView) findViewById(R.id.heading)).setText("Others");
                break;
            case 9:
                ((TextView) findViewById(R.id.heading)).setText("Bulletin");
                break;
            case 10:
                ((TextView) findViewById(R.id.heading)).setText("General Material");
                break;
        }

        // The same filter applies to every page, so swiping after a choice shows the narrowed
        // lists everywhere.
        filterList(inboxRL, inbox, position, inboxAdapter);
        filterList(completedRL, completed, position, completedAdapter);
        filterList(pendingRL, pending, position, pendingAdapter);
        filterList(trashRL, trash, position, trashAdapter);
    }

    /**
     * Shows the items of listItems whose "type" equals position, or every item when position is 0.
     * An empty result swaps the list for the no-data view.
     */
    private void filterList(FrameLayout layout, ArrayList<JSONObject> listItems, int position, NotiRecyleAdapter adapter) {
        ArrayList<JSONObject> filter;
        int len = listItems.size();
        if (position == 0) {
            // With no filter the page's own list goes straight through. setNotiList copies it into
            // the adapter's separate list, so the adapter's clear() never empties the source list.
            filter = listItems;
        } else {
            filter = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject obj = listItems.get(i);
                int type = MobileUtils.getJSONInt(obj, "type");
                if (type == position)
                    filter.add(obj);
            }
        }

        // A filter that matches nothing hides the RecyclerView and shows the empty message on that
        // page.
        if (filter.size() == 0) {
            setNoNotiFound(layout);
        } else {
            layout.findViewById(R.id.recylerView).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.no_Data_Found).setVisibility(View.GONE);
            // A page that was empty at build time has no adapter. A fresh one is set on its
            // RecyclerView, but it is not stored in the field, so the next filter again finds null
            // and builds another.
            if (adapter == null) {
                RecyclerView recylerView = (RecyclerView) layout.findViewById(R.id.recylerView);
                recylerView.setLayoutManager(new LinearLayoutManager(this));
                recylerView.setAdapter(new NotiRecyleAdapter(filter));
            } else {
                // The existing adapter gets the filtered items in place, and notifyDataSetChanged
                // redraws every row.
                adapter.setNotiList(filter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setNoNotiFound(FrameLayout layout) {
        layout.findViewById(R.id.recylerView).setVisibility(View.GONE);
        layout.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the four page layouts, gives each RecyclerView a linear layout manager and, when
     * its list has items, an adapter. Each empty list shows its no-data view instead. The page
     * change listener ends any action mode and records the page index.
     */
    private void setViewPager(final ViewPager viewPager) {

        // Inflated with no parent, because the pager adapter adds the view to the container later
        // in instantiateItem.
        inboxRL = (FrameLayout) getLayoutInflater().inflate(R.layout.data_recyler_view, null);
        RecyclerView recylerView = (RecyclerView) inboxRL.findViewById(R.id.recylerView);
        recylerView.setLayoutManager(new LinearLayoutManager(this));
        // An adapter is created only when the list has items. Otherwise the field stays null and
        // the no-data view is shown.
        if (inbox != null && inbox.size() != 0) {
            inboxAdapter = new NotiRecyleAdapter(inbox);
            recylerView.setAdapter(inboxAdapter);
        } else {
            inboxRL.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
        }

        completedRL = (FrameLayout) getLayoutInflater().inflate(R.layout.data_recyler_view, null);
        RecyclerView recylerView2 = (RecyclerView) completedRL.findViewById(R.id.recylerView);
        recylerView2.setLayoutManager(new LinearLayoutManager(this));
        if (completed != null && completed.size() != 0) {
            completedAdapter = new NotiRecyleAdapter(completed);
            recylerView2.setAdapter(completedAdapter);
        } else {
            completedRL.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
        }

        pendingRL = (FrameLayout) getLayoutInflater().inflate(R.layout.data_recyler_view, null);
        RecyclerView recylerView3 = (RecyclerView) pendingRL.findViewById(R.id.recylerView);
        recylerView3.setLayoutManager(new LinearLayoutManager(this));
        if (pending != null && pending.size() != 0) {
            pendingAdapter = new NotiRecyleAdapter(pending);
            recylerView3.setAdapter(pendingAdapter);
        } else {
            pendingRL.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
        }


        trashRL = (FrameLayout) getLayoutInflater().inflate(R.layout.data_recyler_view, null);
        RecyclerView recylerView4 = (RecyclerView) trashRL.findViewById(R.id.recylerView);
        recylerView4.setLayoutManager(new LinearLayoutManager(this));
        if (trash != null && trash.size() != 0) {
            trashAdapter = new NotiRecyleAdapter(trash);
            recylerView4.setAdapter(trashAdapter);
        } else {
            trashRL.findViewById(R.id.no_Data_Found).setVisibility(View.VISIBLE);
        }


        // The pager takes its four pages from the layouts built above.
        viewPager.setAdapter(new NotifcationPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages finishes any open action mode before the new page index is
                // recorded.
                if (actionMode != null)
                    actionMode.finish();
                pageSelected = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the download request URL and passes it, or the CDN URL when one is given, to
     * DownloadService together with the file name to save. fileType "2" adds fileNo, fileName and
     * assignmentName to the request. Any other type sends assName as resourceTitle instead.
     */
    private void startContentDownload(String contentId, String fileType, String fileName,
                                      String asmtName, String cdnUrl,String fileNo,String assName) {

        ArrayList<BasicNameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("requestType", "download"));
        param.add(new BasicNameValuePair("studentId", studentId));
        param.add(new BasicNameValuePair("contentId", contentId));
        param.add(new BasicNameValuePair("filetype", fileType));
        // Study material (type 2) can hold several files, so fileNo picks one of them.
        if (fileType.equals("2")) {
            //sNo added in case of multiple study material
            param.add(new BasicNameValuePair("fileNo",fileNo));
            param.add(new BasicNameValuePair("fileName", fileName));
            param.add(new BasicNameValuePair("assignmentName", assName));
        }else {
            param.add(new BasicNameValuePair("resourceTitle", assName));
        }
        // The request parameters are turned into a query by Utility.urlBuilder and appended to the
        // base download URL.
        String url = LoginUtils.DOWNLOAD_URL + Utility.urlBuilder(param);
        // A non-empty cdnUrl takes precedence over the URL built here.
        DownloadService.openOrDownloadAsRequired(NotificationActivity.this, TextUtils.isEmpty(cdnUrl) ? url
                : cdnUrl, fileName);
    }



    /**
     * Maps a filter menu index to a notice type code. Index 1 "Study Material" gives 2, and index
     * 4 "Events" gives 6. Indexes 7 to 10 map to themselves.
     */
    private int getFilterType(int position) {
        switch (position) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 1;
            case 4:
                return 6;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
        }
        // Index 0 "All", and any index outside the menu, gives 0, which filterList treats as no
        // filter.
        return 0;
    }

    /**
     * Serves the four prebuilt page layouts in the order Inbox, Completed, Pending, Trash. No view
     * is inflated here.
     */
    public class NotifcationPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            //Add the pre-built layout for the position.
            if (position == 0) {
                // The stored layout is added to the container and also returned as the page key.
                // isViewFromObject relies on that when it compares by identity.
                container.addView(inboxRL);
                return inboxRL;
            } else if (position == 1) {
                container.addView(completedRL);
                return completedRL;
            } else if (position == 2) {
                container.addView(pendingRL);
                return pendingRL;
            } else if (position == 3) {
                container.addView(trashRL);
                return trashRL;
            }

            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The layout object survives in its field and is added again
            // when the page comes back.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The count is fixed at four, matching the four branches of instantiateItem and
            // getPageTitle.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This holds because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Inbox";
            } else if (position == 1) {
                return "Completed";
            } else if (position == 2) {
                return "Pending";
            } else if (position == 3) {
                return "Trash";
            }

            return "Title";
        }
    }

    /**
     * Binds notice JSONObjects to stu_noti_tile rows. Which buttons appear, and what they do,
     * depends on the notice's type and status.
     */
    public class NotiRecyleAdapter extends RecyclerView.Adapter<NotiViewHolder> {

        ArrayList<JSONObject> notiList;

        public NotiRecyleAdapter(ArrayList<JSONObject> notiList) {
            // Keeps a private copy of the list, so later changes to the caller's list do not reach
            // the adapter.
            this.notiList = new ArrayList<>();
            this.notiList.addAll(notiList);
        }

        @Override
        public NotiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = getLayoutInflater().inflate(R.layout.stu_noti_tile, parent, false);
            NotiViewHolder recyleHolder = new NotiViewHolder(view);

            return recyleHolder;
        }

        @Override
        public void onBindViewHolder(NotiViewHolder holder, int position) {
            // Rows are recycled, so every view that a branch below may show gets reset here first.
            // That keeps one row's state from leaking into the next.
            holder.upload_date.setVisibility(View.GONE);
            final JSONObject notification = notiList.get(position);
            final String title = MobileUtils.getJSONString(notification, "title");
            String topic = MobileUtils.getJSONString(notification, "description");
            // Title and description are rendered through Html.fromHtml, so markup in the server
            // text shows as formatting.
            holder.title_tv.setText(Html.fromHtml(title));

            if (TextUtils.isEmpty(topic)) {
                holder.topic.setVisibility(View.GONE);
            } else {
                holder.topic.setText(Html.fromHtml(topic));
                holder.topic.setVisibility(View.VISIBLE);
            }

            // Hidden by default. Only type 1 and type 2 rows outside trash turn it back on.
            holder.moveToTrash.setVisibility(View.GONE);

            // Status decides whether the trash button appears, and type chooses the branch below.
            short status = MobileUtils.getJSONShort(notification, "status");
            final short type = MobileUtils.getJSONShort(notification, "type");

//            1 assignment
            if (type == 1) {
                //move to trash
                if (status == 9) {
                    holder.moveToTrash.setVisibility(View.GONE);
                } else {
                    holder.moveToTrash.setVisibility(View.VISIBLE);
                    holder.moveToTrash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moveToTrash(notification, type);
                        }
                    });
                }
//                set date
                holder.date.setVisibility(View.VISIBLE);
                String uploadDate = MobileUtils.getJSONString(notification, "uploadDate");
                String dueDate = MobileUtils.getJSONString(notification, "dueDate");
                // Assignment rows show the upload date and due date joined by "-".
                holder.date.setText(uploadDate + "-" + dueDate);
//                download btn
                holder.download_btn.setVisibility(View.VISIBLE);
//                upload btn
                short uploadType = MobileUtils.getJSONShort(notification, "uploadedFlag");
                // A value of 1 swaps in the filled upload icon, and any other value shows the
                // empty one.
                short alreadyUpload = MobileUtils.getJSONShort(notification, "alreadyUploaded");
                // The upload button appears only when uploadedFlag is 1, and the chosen file goes
                // to uploadSelectedFile with this row's contentId.
                if (uploadType == 1) {
                    holder.upload_btn.setVisibility(View.VISIBLE);
                    if (alreadyUpload == 1) {
                        holder.upload_btn.setImageDrawable(getResources().getDrawable(R.drawable.uploadfill));
                    } else {
                        holder.upload_btn.setImageDrawable(getResources().getDrawable(R.drawable.uploadempty));
                    }
                    holder.upload_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final FileChooser choosePdf = new FileChooser(NotificationActivity.this);
                            choosePdf.setFileListener(new FileChooser.FileSelectedListener() {
                                public void fileSelected(File file) {
                                    uploadSelectedFile(file, MobileUtils.getJSONString(notification, "contentId"));
                                }
                            });
                            choosePdf.showDialog();
                        }
                    });
                } else {
                    holder.upload_btn.setVisibility(View.GONE);
                }

                holder.download_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads contentId when tapped, so it always uses this row's
                        // notification.
                        String contentId = MobileUtils.getJSONString(notification, "contentId");

                        String cdnUrl = "";
                        // A CDN link is built only when CDN_PATH is set and not blank. It is
                        // CDN_URL followed by filePath/fileName.
                        if (LoginUtils.CDN_PATH != null && !TextUtils.isEmpty(LoginUtils.CDN_PATH.trim())) {
                            String addPath = MobileUtils.getJSONString(notification, "filePath");
                            addPath = addPath + "/" + MobileUtils.getJSONString(notification, "fileName");
                            cdnUrl = LoginUtils.CDN_URL + addPath;
                        }

                        // The file is saved as contentId_resourceTitle, and title is sent as the
                        // resource title for this non-study type.
                        startContentDownload(contentId, "1", contentId
                                + "_" + MobileUtils.getJSONString(notification, "resourceTitle"), "assignment",
                                cdnUrl,"",title);
                    }
                });
            } else if (type == 2) {/**STUDY MATERIAL**/
//                move to trash
                if (status == 9) {
                    holder.moveToTrash.setVisibility(View.GONE);
                } else {
                    holder.moveToTrash.setVisibility(View.VISIBLE);
                    holder.moveToTrash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moveToTrash(notification, type);
                        }
                    });
                }
//                set date
                holder.date.setVisibility(View.VISIBLE);
                String uploadDate = MobileUtils.getJSONString(notification, "uploadDate");
                holder.date.setText(uploadDate);
//                download btn
                holder.download_btn.setVisibility(View.VISIBLE);
//                upload btn
                holder.upload_btn.setVisibility(View.GONE);
//                download click
                holder.download_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String contentId = MobileUtils.getJSONString(notification, "contentId");
                        // The list of files comes from fileDtlsDTO. A missing array means a tap
                        // does nothing.
                        JSONArray array = MobileUtils.getJSONArray(notification, "fileDtlsDTO");
                        if (array != null)
                            getList(contentId, array,v,title);
                    }
                });
            } else if (type == 9 || type == 10) { /**BULLETIN / GENERAL MATERIAL**/
//                set date
                holder.upload_date.setVisibility(View.VISIBLE);
                // Bulletin and general material rows show upload_date in place of date.
                holder.upload_date.setText(MobileUtils.getJSONString(notification, "uploadDate"));
                holder.date.setVisibility(View.GONE);
//                upload btn
                holder.upload_btn.setVisibility(View.GONE);
//                download btn
                String fileName = MobileUtils.getJSONString(notification, "filePath");

                // The download button depends on filePath, not on a file name, and is hidden when
                // filePath is empty.
                if (TextUtils.isEmpty(fileName))
                    holder.download_btn.setVisibility(View.GONE);
                else holder.download_btn.setVisibility(View.VISIBLE);
//                download click
                holder.download_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fileName = MobileUtils.getJSONString(notification, "bultnFileNm");
                        String bultnFileExt = MobileUtils.getJSONString(notification, "bultnFileExt");
                        String description = MobileUtils.getJSONString(notification, "description");
                        String contentId = MobileUtils.getJSONString(notification, "contentId");

                        ArrayList<BasicNameValuePair> param = new ArrayList<>();
                        param.add(new BasicNameValuePair("requestType", "download"));
                        param.add(new BasicNameValuePair("contentId", contentId));
                        // Filetype "4" is sent as a literal here, and the file is located through
                        // the path and fileExtn parameters.
                        param.add(new BasicNameValuePair("filetype", "4"));
                        String filePath = MobileUtils.getJSONString(notification, "filePath");
                        // The path is built from the raw bultnFileNm before the fallback name
                        // below is applied.
                        param.add(new BasicNameValuePair("path", filePath + "/" + fileName));
                        param.add(new BasicNameValuePair("fileExtn", bultnFileExt));

                        // Example: bultnFileNm is empty, bultnFileExt is "pdf" and type is 9. The
                        // saved name becomes "Bulletin.pdf", and for type 10 it would be
                        // "GeneralMaterial.pdf".
                        if (TextUtils.isEmpty(fileName))
                            fileName = type == 9 ? "Bulletin" : "GeneralMaterial";
                        fileName = fileName + "." + bultnFileExt;

                        String url = LoginUtils.DOWNLOAD_URL + Utility.urlBuilder(param);

                        String cdnUrl = "";
                        // The CDN link uses the final name with its extension, unlike the path
                        // parameter above.
                        if (LoginUtils.CDN_PATH != null && !TextUtils.isEmpty(LoginUtils.CDN_PATH.trim()))
                            cdnUrl = LoginUtils.CDN_URL + filePath + "/" + fileName;
                        DownloadService.openOrDownloadAsRequired(NotificationActivity.this, TextUtils.isEmpty(cdnUrl) ?
                                url : cdnUrl, fileName);
                    }
                });
            } else {//tests/other alerts
//                set date
                holder.date.setVisibility(View.GONE);
//                download btn
                holder.download_btn.setVisibility(View.GONE);
//                upload btn
                holder.upload_btn.setVisibility(View.GONE);
            }

        }


        @Override
        public int getItemCount() {
            // The count comes from the adapter's own copy, which setNotiList replaces.
            return notiList.size();
        }

        /**
         * Replaces the adapter's copy in place. The caller must call notifyDataSetChanged
         * afterwards, as filterList does.
         */
        public void setNotiList(ArrayList<JSONObject> notiLst) {
            this.notiList.clear();
            this.notiList.addAll(notiLst);
        }
    }

    /**
     * Looks up every row view once when the holder is created, so binding does no repeated
     * findViewById calls.
     */
    public class NotiViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView title_tv, topic, date, upload_date;
        ImageView moveToTrash, download_btn, upload_btn;


        public NotiViewHolder(View itemView) {
            super(itemView);
            title_tv = (TextView) itemView.findViewById(R.id.title_tv);
            topic = (TextView) itemView.findViewById(R.id.topic);
            date = (TextView) itemView.findViewById(R.id.date);
            upload_date = (TextView) itemView.findViewById(R.id.upload_date);
            moveToTrash = (ImageView) itemView.findViewById(R.id.moveToTrash);
            download_btn = (ImageView) itemView.findViewById(R.id.download_btn);
            upload_btn = (ImageView) itemView.findViewById(R.id.upload_btn);

            this.view = itemView;
        }
    }

    /**
     * Asks the server in the background to move one notice to trash, and on success refetches
     * every notice to rebuild the pages.
     */
    private void moveToTrash(final JSONObject notification, final int type) {
        new LSAsyncTask<>(NotificationActivity.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public Object doInBackground(Object... values) {
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("moduleId", "notificationModule"));
                params.add(new BasicNameValuePair("operationId", "MOVE_TO_TRASH"));

                String conId = MobileUtils.getJSONString(notification, "contentId");
                // The contentId goes in the assignment array only for type 1 and in the study
                // material array only for type 2. The other array gets a single space.
                if (type == 1)
                    params.add(new BasicNameValuePair("slctdAssignmentArray", conId));
                else
                    params.add(new BasicNameValuePair("slctdAssignmentArray", " "));

                if (type == 2)
                    params.add(new BasicNameValuePair("slctdStudyMtrlArray", conId));
                else
                    params.add(new BasicNameValuePair("slctdStudyMtrlArray", " "));

                // Runs on the background thread. Its return value reaches onPostExecute as result.
                return ServerMethods.saveAtAcademiaServerJSON(params);
            }

            @Override
            public void onPostExecute(Object result) {
                // The server message is shown whatever happens. The list is refetched only when
                // errorFlag is false, so a failed request leaves the pages unchanged.
                JSONObject cbo = (JSONObject) result;
                String msg = MobileUtils.getJSONString(cbo, "message");
                Toast.makeText(NotificationActivity.this, msg, Toast.LENGTH_SHORT).show();
                boolean isError = MobileUtils.getJSONBoolean(cbo, "errorFlag");
                if (isError == false)
                    fetchNotification();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();
    }

    /**
     * Sends the chosen file and its details in one multipart request to the assignment upload
     * operation, then shows the server's message.
     */
    private void uploadSelectedFile(final File item, final String contentId) {
        new LSAsyncTask<>(NotificationActivity.this, new DoAsASyncTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgressUpdate(Object... values) {

            }

            @Override
            public Object doInBackground(Object... values) {

                String charset = "UTF-8";

                ArrayList<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
                params1.add(new BasicNameValuePair("moduleId", "learningMgmtModule"));
                params1.add(new BasicNameValuePair("operationId", "UPLOAD_ASSIGNMENT_SOLU"));

                try {

                    String requestURL = LoginUtils.URL;

                    // Each pair becomes name=value followed by "&", so the query reads
                    // "moduleId=learningMgmtModule&operationId=UPLOAD_ASSIGNMENT_SOLU&", and it is
                    // appended directly to LoginUtils.URL.
                    StringBuilder parameter = new StringBuilder();
                    for (BasicNameValuePair p : params1) {
                        parameter.append(p.getName()).append("=").append(p.getValue());
                        parameter.append("&");
                    }
                    MultiPartUtility multipart = new MultiPartUtility(requestURL + parameter, charset);

                    multipart.addFilePart("file", item);
                    String fileName = item.getName();
                    // The extension is the text after the last dot, so "report.pdf" gives "pdf". A
                    // name without a dot gives index -1 + 1 = 0, which yields the whole name.
                    multipart.addFormField("extension", fileName.substring(fileName.lastIndexOf(".") + 1));
                    multipart.addFormField("fileName", item.getName());
                    multipart.addFormField("size", item.length() + "");
                    multipart.addFormField("resourceId", contentId);
                    multipart.addFormField("xx", "vvv");

                    // finish() sends the request and returns the response body, which is then
                    // parsed as a JSON object.
                    String response = multipart.finish();

                    return new JSONObject(response);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An IO or JSON failure is only logged, and the null result becomes the generic
                // error toast.
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                // Only a JSONObject result carries a message to show. Anything else falls through
                // to the generic text.
                if (result != null && result instanceof JSONObject) {
                    JSONObject cbo = (JSONObject) result;
                    String msg = MobileUtils.getJSONString(cbo, "message");
                    Toast.makeText(NotificationActivity.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(NotificationActivity.this, result != null ? result.toString() :
                            "Error occurred!!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onCancelled(Object result) {

            }
        }).execute();


    }

    /**
     * Builds the list of file names for a study material notice and shows it as a popup anchored
     * to the tapped view. A choice downloads that file, passing its sNo as the file number.
     */
    private void getList(final String contentId, final JSONArray study, final View v, final String title) {

        String[] fileName = new String[study.length()];
        for (int i = 0; i < study.length(); i++) {
            JSONObject object = MobileUtils.getJSONObject(study, i);

            if(MobileUtils.getJSONString(object, "fileName")!=null||
                    !MobileUtils.getJSONString(object, "fileName").isEmpty()){
                String name = MobileUtils.getJSONString(object, "fileName");
                String ext = MobileUtils.getJSONString(object, "fileExtn");
                // A name that already contains a dot is kept as it is. Otherwise the extension is
                // added, so "notes" with "pdf" becomes "notes.pdf".
                if (name.contains("."))
                    fileName[i] = name;
                else
                    fileName[i] = name + "." + ext;
            }

        }


        // The popup is modal and anchored to the tapped button, and v stays selected until it
        // closes.
        final ListPopupWindow window = new ListPopupWindow(this);
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<>(this, R.layout.popup_list_menu, fileName);
        window.setAdapter(adapter);
        window.setAnchorView(v);
        window.setContentWidth(Utility.measureWidth(adapter, this));
        window.setModal(true);
        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String cdnUrl = "";
                // Example: title "Unit 1" and file "notes.pdf" give CDN_URL +
                // "1/STUDY_MATERIAL/Unit 1/notes.pdf", and the space is then encoded as "%20".
                if (!TextUtils.isEmpty(LoginUtils.CDN_URL)) {
                    String addPath = title+"/"+fileName[position];
                    String filePath = "1/STUDY_MATERIAL";
                    cdnUrl = LoginUtils.CDN_URL + filePath + "/" + addPath;
                    cdnUrl=cdnUrl.replaceAll(" ", "%20");
                }
                // Each file's sNo is read from the same index as the chosen name, because fileName
                // was filled in study's order.
                String sNo = MobileUtils.getJSONString(MobileUtils.getJSONObject(study, position),"sNo").toString();
                // Type "2" makes startContentDownload add the fileNo, fileName and assignmentName
                // parameters.
                startContentDownload(contentId, "2", fileName[position], "Study Material",cdnUrl,sNo,title);
            }
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setSelected(false);
            }
        });

        v.setSelected(true);
        window.show();



    }


}
