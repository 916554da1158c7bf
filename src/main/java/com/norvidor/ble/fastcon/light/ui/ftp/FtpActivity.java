/*
 * Lists the phone's songs from MusicHelper and sends a tapped song to the FTP address typed into
 * et_host. A tap checks the address and starts an UploadTask on the application executor. That
 * task shows the progress dialog, copies the file over an FTP URLConnection on a background
 * thread, and then dismisses the dialog and toasts success or failure. Each tap starts its own
 * task, and all tasks share the one dialog.
 */
package com.norvidor.ble.fastcon.light.ui.ftp;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.Mp3Bean;
import com.norvidor.ble.fastcon.light.helper.MusicHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a song of the phone to the gateway over FTP: the gateway's FTP address is typed in,
 * a tapped song is sent as a binary file.
 */
public class FtpActivity extends ETitleActivity {

    private final List<Mp3Bean> mSongs = new ArrayList<>();
    private EditText mEtHost;
    private MyAdapter mAdapter;
    private BLProgressDialog mProgressDialog;

    @Override
    protected int provideLayout() {
        return R.layout.activity_ftp;
    }

    @Override
    protected void initData() {
        setTitle(R.string.ftp_upload_mp3);
        mSongs.addAll(MusicHelper.getMp3InfoList(mActivity));
    }

    @Override
    protected void initView() {
        mEtHost = findViewById(R.id.et_host);
        RecyclerView rvContent = findViewById(R.id.rv_content);
        mAdapter = new MyAdapter();
        rvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        rvContent.setAdapter(mAdapter);
        mProgressDialog = BLProgressDialog.createDialog(mActivity);
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewId) {
                // An empty or blank address stops here with a toast, and no task is started.
                String host = mEtHost.getText().toString().trim();
                if (TextUtils.isEmpty(host)) {
                    EToastUtils.show(R.string.common_not_yet_set);
                    return;
                }
                new UploadTask(host, mAdapter.getItem(position)).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });
    }

    class UploadTask extends AsyncTask<Void, Void, Boolean> {
        private final String mHost;
        private final Mp3Bean mSong;

        UploadTask(String host, Mp3Bean song) {
            mHost = host;
            mSong = song;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // mSong.url is used as a local file path, and only its last name part names the file
            // on the server.
            File file = new File(mSong.url);
            try {
                URLConnection conn = new URL("ftp://" + mHost + "/" + file.getName() + ";type=i").openConnection();
                // Output must be enabled before getOutputStream, which makes the connection store
                // the file rather than fetch it.
                conn.setDoOutput(true);
                // Both streams are closed before success is returned, output first. An error while
                // closing is caught below like any other and reported as failure.
                try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            mProgressDialog.dismiss();
            EToastUtils.show(ok ? R.string.common_exe_success : R.string.common_exe_fail);
        }
    }

    class MyAdapter extends EBaseRecyclerAdapter<Mp3Bean> {
        MyAdapter() {
            super(mSongs, R.layout.item_single_text);
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            holder.setText(R.id.tv_name, getItem(position).title);
            // The second text shows the song's duration in MusicHelper's format.
            holder.setText(R.id.tv_state, MusicHelper.formatTime(getItem(position).duration));
        }
    }
}
