/*
 * Reads the device's audio library into Mp3Bean lists and provides display helpers for playback: a
 * minutes:seconds formatter and album-art bitmaps. getMp3InfoList queries MediaStore only when the
 * read permission for the running Android version is granted, then filters and de-duplicates the
 * rows and puts built-in tracks first. getArtwork tries the album-art content URI first. If that
 * thumbnail is missing it falls back to getArtworkFromFile, and after that to the app icon from
 * getDefaultArtwork. Both bitmap paths read the image bounds first and pick a downsampling factor
 * with computeSampleSize before the real decode. Everything is static except getArtwork.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.Mp3Bean;
import com.norvidor.ble.fastcon.light.util.EPermissionUtils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MusicHelper {
    private static final String   TAG      = "MusicUtil";
    /**
     * Base content URI for album thumbnails; getArtwork and getArtworkFromFile append an album id
     * to it to address one album's art.
     */
    private static final Uri albumArtUri = Uri
            .parse("content://media/external/audio/albumart");

    /**
     * Returns an empty list when the permission is missing. Android 13 (TIRAMISU) and later check
     * READ_MEDIA_AUDIO; older releases check READ_EXTERNAL_STORAGE. Each call queries the whole
     * external audio table with all columns.
     */
    public static List<Mp3Bean> getMp3InfoList(Context context) {
        List<Mp3Bean> list = new ArrayList<>();
        if (EPermissionUtils.isGranted(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE)){
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            try{
                while (cursor.moveToNext()){
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    // Titles are compared case-insensitively against rows already kept, so the
                    // first kept row for a title wins. A row dropped by the filter below does not
                    // block a later row with the same title. Each check scans the list, so the
                    // loop is quadratic in the number of tracks.
                    if(!isContain(list,title)){
                        Mp3Bean mp3Bean = new Mp3Bean();
                        mp3Bean.title = title;
                        mp3Bean.url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        mp3Bean.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        mp3Bean.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        mp3Bean.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        mp3Bean.album = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                        // A track counts as built-in when its file path contains the substring
                        // checked here; this flag drives the sort order below.
                        mp3Bean.isBuildIn = mp3Bean.url.contains("broadlink");
                        // Keeps only tracks longer than 5 seconds (DURATION is in milliseconds,
                        // hence 5000) whose artist is not the "<unknown>" placeholder; for
                        // example, a 4,800 ms clip is skipped.
                        if(mp3Bean.duration>5*1000 && !"<unknown>".equalsIgnoreCase(mp3Bean.artist)){
                            list.add(mp3Bean);
                        }
                    }
                }
            }finally {
                // Closing in finally releases the cursor even if a column read throws partway
                // through the loop.
                cursor.close();
            }
        }
        try {
            // Built-in tracks sort ahead of all others, and within each group titles sort
            // case-insensitively. Any exception thrown while sorting is printed, and the list is
            // returned in whatever order it then has.
            Collections.sort(list, new Comparator<Mp3Bean>() {
                @Override
                public int compare(Mp3Bean mp3Bean, Mp3Bean t1) {
                    if (mp3Bean.isBuildIn && !t1.isBuildIn) return -1;
                    if (!mp3Bean.isBuildIn && t1.isBuildIn) return 1;
                    return mp3Bean.title.compareToIgnoreCase(t1.title);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Linear, case-insensitive title scan over the tracks kept so far.
     */
    private static boolean isContain(List<Mp3Bean> mp3Infos, String title){
        for(Mp3Bean mp3Info : mp3Infos){
            if(mp3Info.title.equalsIgnoreCase(title)){
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a millisecond duration as MM:SS. Minutes are padded to two digits. The leftover
     * milliseconds are left-padded to five digits, and the first two digits, which are the whole
     * seconds, are kept. Example: 65000 gives minutes "1" → "01" and remainder 5000 → "05000" →
     * "05", so "01:05". A remainder of 0 becomes "00000" → "00". Minutes of 100 or more are
     * printed in full.
     */
    public static String formatTime(long time) {
        String min = time / (1000 * 60) + "";
        String sec = time % (1000 * 60) + "";
        if (min.length() < 2) {
            min = "0" + time / (1000 * 60) + "";
        } else {
            min = time / (1000 * 60) + "";
        }
        if (sec.length() == 4) {
            sec = "0" + (time % (1000 * 60)) + "";
        } else if (sec.length() == 3) {
            sec = "00" + (time % (1000 * 60)) + "";
        } else if (sec.length() == 2) {
            sec = "000" + (time % (1000 * 60)) + "";
        } else if (sec.length() == 1) {
            sec = "0000" + (time % (1000 * 60)) + "";
        }
        return min + ":" + sec.trim().substring(0, 2);
    }


    /**
     * The only instance method; it combines the static helpers. A negative album_id means the
     * track has no album row, so only the song's own art is tried, then the default icon if
     * albumartistpref is set, otherwise null. smallimg chooses a 40-pixel or a 600-pixel sampling
     * target.
     */
    public Bitmap getArtwork(Context context, long song_id,
                             long album_id,boolean albumartistpref, boolean smallimg) {
        if (album_id < 0) {
            // This is something that is not in the database, so get the album art directly
            // from the file.
            if (song_id >= 0) {
                Bitmap bm = getArtworkFromFile(context, song_id, -1);
                if (bm != null) {
                    return bm;
                }
            }
            if (albumartistpref) {
                return getDefaultArtwork(context,smallimg);
            }
            return null;
        }

        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);
        if (uri != null) {
            InputStream in = null;
            try {
                in = res.openInputStream(uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // first decode the bounds
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                // Bounds-only pass: it fills outWidth/outHeight without allocating pixels but
                // consumes the stream, which is why the stream is closed and reopened before the
                // real decode.
                BitmapFactory.decodeStream(in, null, options);
                if (smallimg)
                    options.inSampleSize = computeSampleSize(options,40);
                else
                    options.inSampleSize = computeSampleSize(options,600);
                // decode the bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // close old stream
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                in = res.openInputStream(uri);
                // The second pass decodes with the computed inSampleSize; the finally block closes
                // this stream after the bitmap is produced.
                return BitmapFactory.decodeStream(in, null, options);
            } catch (FileNotFoundException ex) {
                // The album art thumbnail does not actually exist, so fall back to the file.
                Bitmap bm = getArtworkFromFile(context, song_id, album_id);
                // On this path album_id is non-negative, so getArtworkFromFile reopens the same
                // album URI by file descriptor. A bitmap with no known config is copied to
                // RGB_565, and if that copy returns null the default icon is used when
                // albumartistpref allows.
                if (bm != null) {
                    if (bm.getConfig() == null) {
                        bm = bm.copy(Bitmap.Config.RGB_565, false);
                        if (bm == null && albumartistpref) {
                            return getDefaultArtwork(context,smallimg);
                        }
                    }
                } else if (albumartistpref) {
                    bm = getDefaultArtwork(context,smallimg);
                }
                return bm;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Decodes art through a file descriptor. A negative albumid selects the song's own albumart
     * URI built from songid; otherwise the album URI is used. Both callers in getArtwork pass at
     * least one non-negative id, so the guard below does not fire from them. A missing file is
     * printed and yields null, and the bitmap is downsampled toward 600 pixels.
     */
    private static Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
        Bitmap bm = null;

        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("---------------------MusicUtilMust specify an album or a song id");
        }
        try {
            ParcelFileDescriptor pfd = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileDescriptor fd = null;
            if (albumid < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/"
                        + songid + "/albumart");
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();

                }
            }else{
                Uri uri = ContentUris.withAppendedId(albumArtUri, albumid);
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            }
            options.inSampleSize = 1;
            // Only partially decode the bitmap to save memory
            options.inJustDecodeBounds = true;
            // Bounds-only pass that supplies outWidth/outHeight to computeSampleSize.
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            options.inSampleSize = computeSampleSize(options, 600);

            // Actually decode the image
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Decodes the app icon as an RGB_565 bitmap with no downsampling; the returned bitmap comes
     * from the final decodeDefaultIcon call whether or not smallIcon is set.
     */
    public static Bitmap getDefaultArtwork(Context context,boolean smallIcon) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        if (smallIcon)
            decodeDefaultIcon(context, opts);
        return decodeDefaultIcon(context, opts);
    }

    /**
     * Opens the icon as a raw resource stream and closes it in finally once decoding returns or
     * throws.
     */
    private static Bitmap decodeDefaultIcon(Context context, BitmapFactory.Options opts) {
        InputStream in = context.getResources().openRawResource(R.mipmap.icon_app);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses a downsampling factor from bounds already stored in options. It starts from the
     * larger of width/target and height/target, then lowers it by one for each side that is larger
     * than target but would fall below target after division. Example with target 600: 1200x800
     * gives 2; width 1200/2 = 600 keeps it, and height 800/2 = 400 < 600 drops it to 1. An image
     * smaller than the target on both sides returns 1.
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int target) {
        int w = options.outWidth;
        int h = options.outHeight;
        int candidateW = w / target;
        int candidateH = h / target;
        int candidate = Math.max(candidateW, candidateH);
        if (candidate == 0) {
            return 1;
        }

        if (candidate > 1) {
            if ((w > target) && (w / candidate) < target) {
                candidate -= 1;
            }
        }
        if (candidate > 1) {
            if ((h > target) && (h / candidate) < target) {
                candidate -= 1;
            }
        }
        return candidate;
    }

}
