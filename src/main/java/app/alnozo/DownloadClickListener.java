/*
 * Click handler shared by the download dialog's controls, where the action field chooses what a
 * click does. Clicks on the check boxes rerun the estimate or ask for confirmation before the
 * Wi-Fi limit is turned off. The change button opens ZoomLevelsDialog with the current levels and
 * selection. The load button checks Wi-Fi and then runs the notification permission step, which
 * leads to startTileDownload starting TileDownloadService and binding to it through a
 * TileServiceConnection.
 */
package app.alnozo;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.internal.OwnerDialogCallback;
import com.google.android.material.navigation.j_2;

import java.util.ArrayList;

import androidx.core.app.ActivityCompat;
import app.dravetra.AppUtil;
import util.StringUtils;
import app.selection.AlertDialogBuilder;
import util.ListUtils;
import compat.ColorHelper;
import compat.ServiceCompat;
import no.soldetec.ApplicationController;
import no.soldetec.norgeskart.R;
import no.soldetec.tasks.tiles.TileDownloadService;
import no.soldetec.ui.activities.MapActivity;

public final class DownloadClickListener implements View.OnClickListener {
    // 0 keep-existing box, 1 Wi-Fi box, 2 cancel, 3 zoom level change, anything else load
    public int action;
    public final AlnoZoDialog dialog;

    public DownloadClickListener(AlnoZoDialog dialog) {
        this(dialog, 2);
    }

    public final void requestNotificationPermission() {
        // API 33 is Android 13, where posting notifications needs the POST_NOTIFICATIONS runtime
        // permission; earlier versions go straight to the download.
        if (Build.VERSION.SDK_INT >= 33) {
            AlnoZoDialog dialog2 = this.dialog;
            NotificationManager notificationManager = (NotificationManager) dialog2.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (ColorHelper.checkSelfPermission(ApplicationController.instance.getApplicationContext(), "android.permission.POST_NOTIFICATIONS") == 0) {
                ApplicationController.instance.preferences.edit().putBoolean("showNotificationRationale", false).apply();
            }
            if (!notificationManager.areNotificationsEnabled()) {
                boolean showRationale = ApplicationController.instance.preferences.getBoolean("showNotificationRationale", true);
                // showNotificationRationale defaults to true, so until it is cleared the explainer
                // shows even when the system reports that no rationale is due. It is cleared
                // before the explainer shows, so later attempts rely on the system's answer alone.
                if (ActivityCompat.shouldShowRequestPermissionRationale(dialog2.getActivity(), "android.permission.POST_NOTIFICATIONS") || showRationale) { // if permission not granted and rationale not shown yet
                    ApplicationController.instance.preferences.edit().putBoolean("showNotificationRationale", false).apply();
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(dialog2.requireActivity());
                    alertDialogBuilder.setTitle(R.string.notifications_title);
                    alertDialogBuilder.setMessage(R.string.notifications_msg);
                    alertDialogBuilder.setNegativeButton(R.string.no_thanks);
                    alertDialogBuilder.setColor(Color.BLACK);
                    alertDialogBuilder.setPositiveButton(R.string.ok);
                    alertDialogBuilder.cancelable = true;
                    alertDialogBuilder.canceledOnTouchOutside = true;
                    alertDialogBuilder.negativeListener = new com.google.android.material.bottomappbar.b_2(this, 24);
                    alertDialogBuilder.positiveListener = new j_2(this, 19);
                    alertDialogBuilder.show();
                } else { // if permission not granted and rationale already shown
                    this.startTileDownload();
                }
            } else { // if notifications enabled
               this.startTileDownload();
            }
        } else { // if Android < 13
            this.startTileDownload();
        }
    }

    /**
     * Needs the dialog's activity, and with none it only shows a toast. The intent carries the
     * Wi-Fi setting, the map's current zoom and the layer key, while the tile lists reach the
     * service later, through the binding.
     */
    public final void startTileDownload() {
        AlnoZoDialog dialog = this.dialog;
        FragmentActivity activity = dialog.getActivity();
        if (activity == null) {
            StringUtils.showToast(ApplicationController.instance, R.string.could_not_start_download_missing_activity, Toast.LENGTH_LONG);
            return;
        }
        Intent startIntent = new Intent(activity, TileDownloadService.class);
        startIntent.putExtra("onlyWiFi", dialog.onlyWiFiCheckBox.isChecked());
        startIntent.putExtra("zoom", ((MapActivity) dialog.getActivity()).mapView.getZoom());
        startIntent.putExtra("mapName", dialog.tileMap.key);
        Context context = dialog.requireActivity();
        // From API 26 the service is started with startForegroundService, which obliges it to call
        // startForeground shortly after starting.
        if (Build.VERSION.SDK_INT >= 26) {
            ServiceCompat.startForegroundService(context, startIntent);
        } else {
            context.startService(startIntent);
        }
        // The connection is kept on the dialog so that onPause can unbind it. Flag 1 is
        // BIND_AUTO_CREATE.
        dialog.serviceConnection = new TileServiceConnection(this, activity);
        dialog.requireActivity().bindService(new Intent(dialog.requireActivity(), TileDownloadService.class), dialog.serviceConnection, 1);
    }

    @Override
    public final void onClick(View view) {
        int count;
        AlnoZoDialog dialog = this.dialog;
        switch (this.action) {
            case 0: { // keepExistingCheckBox
                // Changing keep-existing changes which tiles count as needed, so a fresh estimate
                // runs and replaces the dialog's task reference.
                TileEstimateTask estimateTask = dialog.estimateTask = new TileEstimateTask(dialog);
                estimateTask.execute(new Long[0]);
                break;
            }
            case 1: { // onlyWiFiCheckBox
                // Only unchecking asks for confirmation, and checking needs no prompt.
                if (!dialog.onlyWiFiCheckBox.isChecked()) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(dialog.getActivity());
                    alertDialogBuilder.setMessage(R.string.deeploaddialog_allow_no_wifi_warning);
                    alertDialogBuilder.cancelable = false;
                    alertDialogBuilder.canceledOnTouchOutside = false;
                    alertDialogBuilder.setNegativeButton(R.string.no);
                    alertDialogBuilder.negativeListener = new OwnerDialogCallback(this, 18);
                    alertDialogBuilder.setPositiveButton(R.string.yes);
                    alertDialogBuilder.show();
                    break;
                } else break;
            }
            case 2: { // cancelButton
                dialog.dismiss();
                break;
            }
            case 3: { // zoomLevelSelector
                ArrayList zoomLevels = dialog.zoomLevels;
                ArrayList zoomLevelSelected = dialog.zoomLevelSelected;

                ZoomLevelsDialog zoomDialog = new ZoomLevelsDialog();
                Bundle arguments = new Bundle();
                arguments.putIntegerArrayList("zoomLevels", zoomLevels);

                // The Boolean list is copied into a primitive array because Bundle stores booleans
                // that way. The order matches the levels list, so the two stay aligned.
                count = zoomLevelSelected.size();
                boolean[] booleanArray = new boolean[count];
                for (int i = 0; i < count; i++) {
                    booleanArray[i] = ((Boolean) zoomLevelSelected.get(i));
                }

                arguments.putBooleanArray("zoomLevelsState", booleanArray);
                zoomDialog.setArguments(arguments);

                zoomDialog.show(dialog.getActivity().getSupportFragmentManager(), "SelectZoomLevelsDialog");
                break;
            }
            default: { // loadButton
                // When the Wi-Fi limit is on and there is no Wi-Fi connection, only an information
                // dialog shows and nothing starts. Otherwise the permission step runs and leads on
                // to the download.
                if (dialog.onlyWiFiCheckBox.isChecked()) { // only using wifi
                    if (!AppUtil.isWifiConnected()) {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(dialog.getActivity());
                        alertDialogBuilder.setMessage(R.string.deeploaddialog_no_wifi);
                        alertDialogBuilder.cancelable = false;
                        alertDialogBuilder.canceledOnTouchOutside = false;
                        alertDialogBuilder.setPositiveButton(R.string.ok);
                        alertDialogBuilder.show();
                        break;
                    } else {
                        requestNotificationPermission();
                        break;
                    }
                } else {
                    requestNotificationPermission();
                    break;
                }
            }
        }
    }

    /**
     * The other constructors delegate here with a fixed action code.
     */
    public DownloadClickListener(AlnoZoDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    /**
     * Selects action 4, which falls to the default load branch.
     */
    public DownloadClickListener(AlnoZoDialog dialog, ListUtils listUtils) {
        this(dialog, 4);
    }

    /**
     * Selects action 3, the zoom level change.
     */
    public DownloadClickListener(AlnoZoDialog dialog, Object obj) {
        this(dialog, 3);
    }
}
