/*
 * Shows the device's audio files in a list and drives playback through a bound MusicService, while
 * tying the music to a selected room or light group. onViewCreated binds the service, loads rooms
 * and starts a scan of the song list; once connected, the service reports each track change
 * through a callback that updates the panel, the list highlight and a once-a-second progress loop.
 * Clicks on the controls go to the binder, gated by checkSongList and a microphone permission
 * check. EventBus events refresh the room list, the selected room and the songs; onDestroy undoes
 * the binding, loop, timer and registration set up earlier.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.Mp3Bean;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.MusicHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.service.MusicService;
import com.norvidor.ble.fastcon.light.ui.dev.DevGrooveEditActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventAlert;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventMediaScanFinish;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventMusicStyleChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListLoaded;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSelected;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EPermissionUtils;
import com.norvidor.ble.fastcon.light.view.AudioWaveView;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicFragment extends Fragment {

    private static final String TAG = "MusicFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Rows of the song list, each an Mp3Bean plus a checked flag; the adapter is built on this
     * list, and every control handler refuses to act while it is empty.
     */
    private List<MySongWrapperBean>   mDevList  = new ArrayList<>();
    /**
     * Rooms filled by StorageHelper.roomQueryByFloor and later replaced by loadRoom; the title
     * popup searches it by id.
     */
    private List<RoomInfo>            mRoomList = new ArrayList<>();
    /**
     * Room whose id is sent to the service through getRoomId and to controlLightMusic in
     * doOnPause.
     */
    private RoomInfo                  mCurRoom  = null;
    /**
     * Current title-popup choice; its id is what the settings button looks up as a FixedGroupInfo.
     */
    private TopMiddlePopup.Bean       mSelectedRoomOrGroup;
    /**
     * Track last reported by the service through onPlay; refreshSongList uses its id to keep that
     * row highlighted after a rescan.
     */
    private Mp3Bean                   mCurrentMp3;
    /**
     * Created in onViewCreated rather than at construction, so it exists before the service can
     * call onPlay and post the progress runnable.
     */
    private Handler                   handler;
    private String                    mParam1;
    private String                    mParam2;
    private RecyclerView              mRvContent;
    private MyAdapter                 mAdapter;
    private Intent                    mServiceIntent;
    private MusicService.MyBinder     myBinder;
    private TextView                  mTvSongName;
    private TextView                  mTvSongArt;
    private SeekBar                   mSkSong;
    private TextView                  mTvSongProgress;
    private TextView                  mTvSongTime;
    private AudioWaveView             mIvGroove;
    private ImageView                 mIvSongPre;
    private ImageView                 mIvPlay;
    private ImageView                 mIvSongNext;
    private ImageView                 mIvSongMode;
    private TextView                  mTvTitle;
    private ImageView                 mIvSetting;
    private RelativeLayout            mRlPlayPanel;
    private TextView                  mTvStyle;
    private String[]                  mStyleArray;

    /**
     * Repeating task that keeps calling copyMp3Assert until the song list has entries; startTimer
     * replaces it and stopTimer cancels it.
     */
    private Timer mTimer;

    /**
     * Binding callback; it stores the binder and installs the play callback that the service uses
     * to push state back to this screen.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            myBinder = (MusicService.MyBinder) iBinder;
            myBinder.setPlayCallback(new MusicService.EPlayCallback() {
                @Override
                public void onPlayStateChange(boolean isPlaying) {
                    // Keeps the groove view's animation in step with the service's play state.
                    if (isPlaying){
                        mIvGroove.startAnim();
                    }else {
                        mIvGroove.stopAnim();
                    }
                }

                @Override
                public int getRoomId() {
                    // Supplies the service with the id of the room currently selected on this
                    // screen.
                    return mCurRoom.getId();
                }

                @Override
                public void onPlay( Mp3Bean bean, int position) {
                    mCurrentMp3 = bean;

                    mTvSongName.setText(bean.title);
                    mTvSongArt.setText(bean.artist);
                    // Moves the single highlighted row to the position the service is now playing.
                    mAdapter.setChecked(position);
                    mIvPlay.setImageResource(R.mipmap.icon_music_pause);

                    // Removing before posting keeps one progress loop alive; without it, each
                    // track change would add another loop and the views would update several times
                    // a second.
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                    // Seek bar units are the same as getDuration and getPlayPosition, so the
                    // thumb's progress can be passed straight to seekToPosition.
                    mSkSong.setMax(myBinder.getDuration());
                    mSkSong.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (!checkSongList()){
                                return;
                            }
                            // Only user drags seek; the runnable's setProgress calls also land
                            // here with fromUser false and must not seek the player back.
                            if (fromUser) {
                                myBinder.seekToPosition(seekBar.getProgress());
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    /**
     * Progress loop: reads the play position once a second and shows the elapsed and remaining
     * time.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(myBinder == null){
                return;
            }
            int currentPosition = myBinder.getPlayPosition();

            mSkSong.setProgress(currentPosition);

            mTvSongProgress.setText(String.format("%s",mTimeFmt.format(currentPosition)));
            // Remaining time is duration minus position, e.g. 200000 - 65000 = 135000 shows as
            // "2:15".
            mTvSongTime.setText(String.format("%s",mTimeFmt.format(myBinder.getDuration()-currentPosition)));

            // Reposts itself, so the loop runs until handler.removeCallbacks in onPlay or
            // onDestroy.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MusicFragment.
     */
    public static MusicFragment newInstance(String param1, String param2) {
        MusicFragment fragment = new MusicFragment();
        Bundle        args     = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are kept in fields but nothing else in this class reads them.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered here and unregistered in onDestroy, so events still arrive while the fragment
        // is hidden or its view is being rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         View view = inflater.inflate(R.layout.fragment_music, container, false);
         // Runs before onViewCreated, so the views that refreshTitleName and the service callback
         // write to already exist.
         initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        handler = new Handler();

        mServiceIntent = new Intent(getContext(), MusicService.class);
        // BIND_AUTO_CREATE starts MusicService if it is not running; myBinder stays null until
        // onServiceConnected, which is why the runnable and doOnPause check for null.
        getActivity().bindService(mServiceIntent, connection, Context.BIND_AUTO_CREATE);

        StorageHelper.roomQueryByFloor(getActivity(), mRoomList);
        // The cached room replaces any default; refreshTitleName relies on it and does nothing
        // when it is null.
        mCurRoom = RoomCacheHelper.getRoomInfo();

        refreshTitleName();

        scanMusicList();

    }

    /**
     * Picks the audio-read permission for the running API level: READ_MEDIA_AUDIO from Android 13
     * (TIRAMISU) on, READ_EXTERNAL_STORAGE before. With it already granted the copy timer starts
     * at once.
     */
    private void scanMusicList() {
        String perm;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perm = "android.permission.READ_MEDIA_AUDIO";
        } else {
            perm = "android.permission.READ_EXTERNAL_STORAGE";
        }
        if (!EPermissionUtils.isGranted(perm)) {
            EPermissionUtils.permission(perm)
                    .callback(new EPermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // After a fresh grant the storage alert with the settings intent is
                            // shown, then the copy timer is started just as on the already-granted
                            // path.
                            BLEControlHelper.getInstance().showPermAlert(R.string.alert_perm_storage,
                                    BLEControlHelper.getInstance().getPermSettingIntent(), false);
                            startTimer();
                        }

                        @Override
                        public void onDenied() {
                            // On refusal no timer starts; the list stays empty and only the alert
                            // event is posted.
                            EventBus.getDefault().post(new EventAlert(R.string.alert_perm_storage, EAppUtils.getString(R.string.alert_perm_storage)));
                        }
                    }).request();
        }else {
            startTimer();
        }
    }

    /**
     * Finds the light group linked to the current room at id room id + 256 (room 3 looks up group
     * 259). With a group, the title shows its name and the selection points at its fixedId;
     * without one, the title falls back to the music tab text and the selection gets id 0.
     */
    private void refreshTitleName() {
        if(mCurRoom!=null) {
            FixedGroupInfo groupInfo = StorageHelper.groupQueryById(mCurRoom.getId() + 256);
            if (groupInfo != null) {
                mTvTitle.setText(groupInfo.name);
                mSelectedRoomOrGroup = new TopMiddlePopup.Bean(groupInfo.name, groupInfo.fixedId, 1);
            } else {
                mTvTitle.setText(R.string.tab_music);
                mSelectedRoomOrGroup = new TopMiddlePopup.Bean(mCurRoom.getName(), 0, 1);
            }
        }
    }

    /**
     * Shows milliseconds as minutes and two-digit seconds, e.g. 125000 becomes "2:05".
     */
    private SimpleDateFormat  mTimeFmt    = new SimpleDateFormat("m:ss", Locale.ENGLISH);

    {
        // Formats elapsed milliseconds, so no time zone offset may apply
        mTimeFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private void initView(View view) {
        mRlPlayPanel = view.findViewById(R.id.rl_play_panel);
        mTvSongName = view.findViewById(R.id.tv_song_name);
        mTvSongArt = view.findViewById(R.id.tv_song_art);
        mSkSong = view.findViewById(R.id.sk_song);
        mTvSongProgress = view.findViewById(R.id.tv_song_progress);
        mTvSongTime = view.findViewById(R.id.tv_song_time);
        mIvGroove = view.findViewById(R.id.iv_groove);
        mIvSongPre = view.findViewById(R.id.iv_song_pre);
        mIvPlay = view.findViewById(R.id.iv_play);
        mIvSongNext = view.findViewById(R.id.iv_song_next);
        mTvStyle = view.findViewById(R.id.tv_style);
        mIvSongMode = view.findViewById(R.id.iv_song_mode);
        mRvContent = view.findViewById(R.id.rv_content);

        mTvTitle = view.findViewById(R.id.tv_title);
        mIvSetting = view.findViewById(R.id.iv_setting);

        mStyleArray = new String[]{getString(R.string.music_type_rock),getString(R.string.music_type_jazz),getString(R.string.music_type_classical)};

        // The stored style indexes the three-element array, so it is expected to be 0, 1 or 2.
        mTvStyle.setText(mStyleArray[StorageHelper.readMusicStyle()]);

        mAdapter = new MyAdapter();
        mRvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider helper is given mDevList along with the divider colour and its size and
        // inset values.
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(),mDevList,true, getActivity().getResources().getColor(R.color.color_divide_line),1,15,0,0));
        mRvContent.setAdapter(mAdapter);

        // Fills the list before any service callback, so the panel shows the first song's details
        // even before playback starts.
        refreshSongList();

        refreshTitleView();

        mIvSetting.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Opens the groove editor only when the location check passes and the selected id
                // matches a stored group; a selection with id 0 from refreshTitleName finds a
                // group only if one is stored with that id.
                if( BLEControlHelper.getInstance().checkLocationPerm()){
                    FixedGroupInfo groupInfo = StorageHelper.groupQueryById(mSelectedRoomOrGroup.id);
                    if (groupInfo != null) {
                        EActivityStartHelper.build(getActivity(), DevGrooveEditActivity.class)
                                .withParcelable("FLAG_GROUP", groupInfo).navigation();

                        // Pauses playback and sends the pause payload to the lights before the
                        // editor takes over.
                        doOnPause();
                    }
                }
            }
        });

        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                if (!checkSongList()){
                    return;
                }

                // Passes the tapped row index; the service then calls onPlay, which sets the
                // highlight.
                checkRecordPermission2play(position);
            }
        });

        mIvSongNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (!checkSongList()){
                    return;
                }

                myBinder.nextMusic();
            }
        });
        mIvSongPre.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (!checkSongList()){
                    return;
                }
                myBinder.previousMusic();
            }
        });
        mIvPlay.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (!checkSongList()){
                    return;
                }
                // Toggles by asking the service, not a local flag. The icon changes right away; on
                // resume, checkRecordPermission2play sets it back to play if the microphone
                // permission is missing.
                if (myBinder.isPlaying()) {
                    mIvPlay.setImageResource(R.mipmap.icon_music_play);
                    myBinder.pauseMusic();
                } else {
                    mIvPlay.setImageResource(R.mipmap.icon_music_pause);
                    checkRecordPermission2play(-1);
                }
            }
        });
        mIvSongMode.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                if (!checkSongList()){
                    return;
                }
                    // The service steps its play mode and returns the new one; 0, 1 and 2 each
                    // select an icon, and any other value leaves the icon unchanged.
                    int mode = myBinder.changeMode();
                    switch (mode) {
                        case 0:
                            mIvSongMode.setImageResource(R.mipmap.icon_music_recycle);
                            break;
                        case 1:
                            mIvSongMode.setImageResource(R.mipmap.icon_music_recycle_one);
                            break;
                        case 2:
                            mIvSongMode.setImageResource(R.mipmap.icon_music_radom);
                            break;
                    }
            }
        });

        mTvTitle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                // Rebuilds the popup entries and the arrow icon on each tap, so groups added since
                // the last refresh appear; null means no groups, so no popup opens.
                ArrayList<TopMiddlePopup.Bean>  devList = refreshTitleView();

                if (devList==null){
                    return;
                }

                //显示弹窗
                new TopMiddlePopup(getActivity(), devList, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int viewId) {
                        //position为选择的第几个
                        mSelectedRoomOrGroup = devList.get(position);
                        // Type 2 entries are matched by id against mRoomList, keeping the current
                        // room if none matches; any other type becomes a new RoomInfo built from
                        // the entry's id and name.
                        if (mSelectedRoomOrGroup.type == 2) {
                            for (RoomInfo roomInfo : mRoomList) {
                                if (roomInfo.getId() == mSelectedRoomOrGroup.id){
                                    mCurRoom = roomInfo;
                                    break;
                                }
                            }
                        } else {
                            mCurRoom = new RoomInfo(mSelectedRoomOrGroup.id, mSelectedRoomOrGroup.name);
                        }

                        if (mTvTitle != null) {
                            mTvTitle.setText(mCurRoom.getName());
                        }
                        // Posts the same change event as the style picker, telling other
                        // subscribers that the music target changed.
                        EventBus.getDefault().post(new EventMusicStyleChange(  ));
                    }
                }).show(mTvTitle);
            }
        });


        mTvStyle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View view) {
                BLListAlert.showAlert(getActivity(), getString(R.string.music_type_change_tips), mStyleArray, EAppUtils.getTopActivity().getString(R.string.common_cancel), new BLListAlert.OnItemClickLister() {
                    @Override
                    public void onClick(int which) {
                        // The chosen index is saved before the label changes, so the next initView
                        // shows the same style.
                        StorageHelper.saveMusicStyle(which);
                        mTvStyle.setText(mStyleArray[which]);
                        EventBus.getDefault().post(new EventMusicStyleChange(  ));
                    }
                },null);
            }
        });
    }

    /**
     * Plays only with RECORD_AUDIO granted; position -1 resumes or starts the current track, any
     * other value plays that list index. Without the permission, the play icon is reset and the
     * microphone group is requested. Neither callback starts playback, so the user must tap again
     * after granting.
     */
    private void checkRecordPermission2play(int position) {
        if (EPermissionUtils.isGranted("android.permission.RECORD_AUDIO")){
            if (position == -1){
                myBinder.playMusic();
            }else {
                myBinder.playMusic(position);
            }
        }else {
            mIvPlay.setImageResource(R.mipmap.icon_music_play);
            EPermissionUtils.permission("android.permission-group.MICROPHONE").callback(new EPermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    BLEControlHelper.getInstance().showPermAlertAudio( false );
                }

                @Override
                public void onDenied() {
                    BLEControlHelper.getInstance().showPermAlertAudio( true );
                }
            }).request();
        }
    }

    /**
     * Collects groups of kind 1 as popup entries of type 1 and shows the down arrow on the title
     * only when at least one exists.
     */
    private  ArrayList<TopMiddlePopup.Bean> refreshTitleView() {
        ArrayList<TopMiddlePopup.Bean> list = new ArrayList<>();
        for (FixedGroupInfo fixedGroupInfo : StorageHelper.groupQueryAll()) {
            if (fixedGroupInfo.kind == 1){
                list.add(new TopMiddlePopup.Bean(fixedGroupInfo.name, fixedGroupInfo.fixedId, 1));
            }
        }

        if (list.isEmpty()){
            mTvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
            return null;
        }else {
            mTvTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.mipmap.icon_arrow_down,0);
            return list;
        }
    }

    /**
     * Rebuilds the rows from the media query; only the row whose id equals the current track's id
     * starts checked, so the highlight survives a rescan. The panel then shows the first song's
     * title, artist and length, even while a different song is playing.
     */
    private void refreshSongList() {
        mDevList.clear();
        for (Mp3Bean bean : MusicHelper.getMp3InfoList(EAppUtils.getApp())) {
            mDevList.add(new MySongWrapperBean(bean, this.mCurrentMp3 != null && this.mCurrentMp3.id == bean.id));
        }

        mAdapter.notifyDataSetChanged();
        if (!mDevList.isEmpty()){
            mTvSongName.setText(mDevList.get(0).mp3Bean.title);
            mTvSongArt.setText(mDevList.get(0).mp3Bean.artist);
            mTvSongTime.setText(MusicHelper.formatTime(mDevList.get(0).mp3Bean.duration));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myBinder != null) {
            // Closes the player before unbinding so playback does not continue after the screen is
            // gone.
            myBinder.closeMusic();
        }
        getActivity().unbindService(connection);
        // Stops the progress loop, which would otherwise keep posting itself and touching
        // destroyed views.
        handler.removeCallbacks(runnable);
        stopTimer();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gate used by every control; an empty list means there is nothing for the service to play.
     */
    private boolean checkSongList() {
        if (mDevList == null || mDevList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Cancels any earlier timer first so only one runs. The first tick comes after 100 ms, then
     * one each second; each tick stops the timer once mDevList has entries, otherwise it calls
     * copyMp3Assert. The list itself is filled by refreshSongList, for example on
     * EventMediaScanFinish.
     */
    private void startTimer() {
        stopTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Log.d("jyq_music", "startTimer: ");
                if (mDevList!=null&&!mDevList.isEmpty()){
                    stopTimer();
                }else {
                    ((EBaseApplication) EAppUtils.getApp()).copyMp3Assert();
                }
            }
        },100,1000);
    }

    /**
     * cancel() stops future ticks but leaves the field set; a cancelled Timer cannot be
     * rescheduled, which is why startTimer creates a new one.
     */
    private void stopTimer(){
        if (mTimer!=null){
            mTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs doOnResume only while the fragment is shown; doOnPause runs from onPause only when
        // it is not visible, and onHiddenChanged covers show/hide switches that do not pass
        // through these lifecycle calls.
        if (isVisible()) {
            doOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!isVisible()) {
            doOnPause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            doOnResume();
        } else {
            doOnPause();
        }
    }

    private void doOnResume() {

    }

    /**
     * Pauses only while something is playing: resets the play icon, pauses the service and sends
     * controlLightMusic for the current room with a fixed byte payload.
     */
    private void doOnPause() {
        if (myBinder==null){
            return;
        }
        if (myBinder.isPlaying()) {
            mIvPlay.setImageResource(R.mipmap.icon_music_play);
            myBinder.pauseMusic();

            Log.d(TAG, "doOnPause: " + myBinder.getDuration());
            BLEControlHelper.getInstance().controlLightMusic(mCurRoom.getId(), EConvertUtils.hexStr2Bytes("000000000000000000"), 0);
        }
    }

    /**
     * List adapter built on mDevList with the item_song row layout. It tracks the last checked
     * index in mCurPos.
     */
    class MyAdapter extends EBaseRecyclerAdapter<MySongWrapperBean> {
        int mCurPos = 0;
        public MyAdapter() {
            super(mDevList, R.layout.item_song);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_song_name, mBeans.get(position).mp3Bean.title);
            holder.setText(R.id.tv_song_art, mBeans.get(position).mp3Bean.artist);
            holder.setText(R.id.tv_state, MusicHelper.formatTime(mBeans.get(position).mp3Bean.duration));
            // Checked rows use the theme colour and the yellow selector; the others use the plain
            // music colours and a transparent background.
            holder.setTextColorRes(R.id.tv_song_name, getItem(position).checked ? R.color.theme_normal : R.color.text_music_black);
            holder.setTextColorRes(R.id.tv_song_art, getItem(position).checked ? R.color.theme_normal : R.color.text_music_gray);
            holder.setTextColorRes(R.id.tv_state, getItem(position).checked ? R.color.theme_normal:R.color.text_music_black);
            holder.setBackgroundRes(R.id.rl_content, getItem(position).checked ? R.drawable.selector_music_yellow : R.drawable.selector_trans);
            // The built-in marker is shown only for songs flagged isBuildIn.
            holder.setVisible(R.id.tv_build_in, getItem(position).mp3Bean.isBuildIn);
        }

        /**
         * Clears every flag and then sets one, so at most one row is highlighted; the index must
         * be within the list because getItem is called on it.
         */
        public void setChecked(int position){
            mCurPos = position;
            for (MySongWrapperBean bean : mBeans) {
                bean.checked = false;
            }
            MySongWrapperBean mySongWrapperBean = getItem(position);
            mySongWrapperBean.checked = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a song with its highlight flag so the adapter can colour the row without comparing
     * ids.
     */
    static class MySongWrapperBean{
        public Mp3Bean mp3Bean;
        public boolean checked = false;
        public MySongWrapperBean(Mp3Bean bean) {
            mp3Bean = bean;
        }


        public MySongWrapperBean(Mp3Bean mp3Bean, boolean checked) {
            this.mp3Bean = mp3Bean;
            this.checked = checked;
        }
    }

    /**
     * Declares no thread mode, so it runs on the posting thread; it just reloads the room list.
     */
    @Subscribe
    public void onEvent(EventRoomListLoaded eventData) {
        loadRoom();
    }

    /**
     * Replaces the rooms with BLEControlHelper's current list; the popup's type-2 lookup searches
     * this list.
     */
    private void loadRoom() {
        mRoomList.clear();
        mRoomList.addAll(BLEControlHelper.getInstance().getRoomList());
    }

    /**
     * Runs on the main thread because refreshTitleName writes to the title view; null events or
     * rooms are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRoomSelected event) {
        if(event == null || event.roomInfo ==null){
            return;
        }
        mCurRoom = event.roomInfo;
        refreshTitleName();
    }

    /**
     * Rebuilds the rows once the media scan finishes, which is also what ends the copy timer on
     * its next tick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMediaScanFinish event){
        ELogUtils.d("jyq_mp3", "MusicFragment.onEvent");
        refreshSongList();
    }
}
