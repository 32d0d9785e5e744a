package com.tg.yj.personal.utils;

import android.app.Activity;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Environment;

import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Records microphone audio with MediaRecorder. The recorder writes into one end of an in-process
 * local socket pair, and a background thread reads the other end and copies whole frames into a
 * file under the stream directory. Only one instance exists at a time, and stopRecordAudio drops
 * it.
 */
public class AudioEncoderUtils implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
    private MediaRecorder recorder;
    private LocalSocket clientSocket;
    private LocalSocket acceptedSocket;
    private LocalServerSocket serverSocket;
    private Activity activity;
    private boolean recording;
    private int audioFormat = MediaRecorder.OutputFormat.MPEG_4;
    private RandomAccessFile outputFile = null;

    /**
     * The magic bytes that begin a raw AMR file. They are written to the output once, and the same
     * bytes are searched for in the incoming stream.
     */
    private final byte[] amrHeader = new byte[]{
            '#', '!', 'A', 'M', 'R', '\n'
    };

    private static String getStreamDir(Activity activity) {
        return FileUtils.getSDPath(activity) + "/.audiostream/";
    }

    private void ensureDirExists(Activity activity, String filepath) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(FileUtils.getSDPath(activity) + "/" + filepath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    /**
     * Builds a connected socket pair on one thread. The server must be listening before the client
     * connects. accept must run after connect, because with no pending connection it would block
     * this thread forever.
     */
    private boolean initSockets() {
        try {
            String serverName = activity.getPackageName();
            final int bufSize = 500000;

            serverSocket = new LocalServerSocket(serverName);
            clientSocket = new LocalSocket();
            clientSocket.connect(new LocalSocketAddress(serverName));
            clientSocket.setReceiveBufferSize(bufSize);
            clientSocket.setSendBufferSize(bufSize);

            acceptedSocket = serverSocket.accept();
            acceptedSocket.setReceiveBufferSize(bufSize);
            acceptedSocket.setSendBufferSize(bufSize);
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * MediaRecorder requires setAudioSource, then setOutputFormat, then setAudioEncoder, in that
     * order. Raw AMR and ADTS are written strictly front to back, which suits a socket descriptor
     * that cannot seek.
     */
    private boolean startRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        if (audioFormat == MediaRecorder.OutputFormat.THREE_GPP) {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        } else if (audioFormat == MediaRecorder.OutputFormat.MPEG_4) {
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setAudioEncodingBitRate(16);
        recorder.setOutputFile(acceptedSocket.getFileDescriptor());

        try {
            recorder.setOnInfoListener(this);
            recorder.setOnErrorListener(this);
            // If prepare or start throws, recording is still false here, so releaseRecorder skips
            // stop and goes straight to reset and release.
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * While recording is true, stop is called; if it throws RuntimeException, it is not retried.
     * After the loop, recording is false, which also ends the reader thread's
     * loops. If recording was already false, stop is never called.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            boolean recorded = false;
            while (recording) {
                try {
                    recorder.setOnErrorListener(null);
                    recorder.setOnInfoListener(null);
                    recorder.stop();
                } catch (RuntimeException e) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e1) {
                    }
                    recorded = false;
                    recording = false;
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {}
                recorded = true;
                recording = !recorded;
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    private void closeSockets() {
        try {
            if (acceptedSocket != null) {
                acceptedSocket.close();
                acceptedSocket = null;
            }
            if (clientSocket != null) {
                clientSocket.close();
                clientSocket = null;
            }
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (IOException e) {
        }
    }

    private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(buf, off, len);
            if (n < 0) {
                throw new IOException("end of stream");
            }
            off += n;
            len -= n;
        }
    }

    /**
     * Runs on its own thread and reads what the recorder wrote, from the client end of the socket
     * pair.
     */
    private class AudioStreamReader implements Runnable {
        public void run() {
            try {
                InputStream inputStream = clientSocket.getInputStream();
                if (audioFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                    outputFile.write(amrHeader, 0, amrHeader.length);
                    byte[] filehead = new byte[amrHeader.length - 1];

                    // Discards stream bytes up to and including the recorder's own header, so the
                    // output file holds only the header written just above.
                    while (true) {
                        if (inputStream.read() == amrHeader[0]) {
                            readFully(inputStream, filehead, 0, amrHeader.length - 1);
                            if (filehead[0] == amrHeader[1]
                                    && filehead[1] == amrHeader[2]
                                    && filehead[2] == amrHeader[3]
                                    && filehead[3] == amrHeader[4]
                                    && filehead[4] == amrHeader[5]) {
                                break;
                            }
                        }
                    }

                    int decodeLengthTable[] = new int[]{12, 13, 15, 17, 19, 20, 26, 31, 0};
                    byte[] decodeBuffer = new byte[32];
                    while (recording) {
                        decodeBuffer.clone();
                        inputStream.read(decodeBuffer, 0, 1);
                        // Bits 3 to 6 of the first byte index the length table, and the value is
                        // the number of bytes that follow. For example, 0x3C gives index 7, so 31
                        // more bytes are read and 32 are written.
                        int decodeLength = decodeLengthTable[((decodeBuffer[0]) >> 3) & 0x0f];
                        readFully(inputStream, decodeBuffer, 1, decodeLength);
                        outputFile.write(decodeBuffer, 0, decodeLength + 1);
                    }
                } else if (audioFormat == MediaRecorder.OutputFormat.MPEG_4) {
                    byte[] headByte = new byte[10];
                    byte[] decodeBuffer = new byte[256];

                    while (recording) {

                        // Scans two bytes at a time for the ADTS sync pattern. The mask 0xF6
                        // requires the top four bits of the second byte to be set and the layer
                        // bits to be zero, while ignoring the version bit and the protection bit.
                        do {
                            readFully(inputStream, headByte, 0, 2);
                        } while ((headByte[0] & 0xFF) != 0xFF || (headByte[1] & 0xF6) != 0xF0);

                        int headLength = 0;
                        // A set protection-absent bit means a 7-byte header. Otherwise a 2-byte
                        // CRC follows, making 9.
                        if ((headByte[1] & 0x01) == 1)
                            headLength = 7;
                        else
                            headLength = 9;

                        readFully(inputStream, headByte, 2, headLength - 2);
                        // The 13-bit frame length counts the header too. For example, byte3 low
                        // bits 0, byte4 0x10 and byte5 0x60 give 128 | 3 = 131, so 124 payload
                        // bytes follow a 7-byte header.
                        int numData = ((headByte[3] & 0x03) << 10) | ((headByte[4] & 0xFF) << 3) | ((headByte[5] & 0xFF) >> 5);

                        decodeBuffer.clone();
                        outputFile.write(headByte, 0, headLength);

                        readFully(inputStream, decodeBuffer, 0, numData - headLength);
                        outputFile.write(decodeBuffer, 0, numData - headLength);
                    }
                }
                inputStream.close();
            } catch (Exception e) {
                LogUtil.e("audio stream reader ex = " + e);
                if (recording && outputFile != null && outputFile.getChannel().isOpen()) {
                    stopRecordAudio();
                }
            }
        }
    }

    private void startReaderThread() {
        Thread t = new Thread(new AudioStreamReader());
        t.start();
    }

    /**
     * Creates the stream directory up front, so the output file can be opened in it later.
     */
    private AudioEncoderUtils(Activity activity) {
        ensureDirExists(activity, ".audiostream");
        this.activity = activity;
        recording = false;

    }

    private static AudioEncoderUtils instance = null;
    /**
     * The Activity is used only when a new instance is created. While one exists, the argument is
     * ignored.
     */
    public static AudioEncoderUtils getAudioEncoderUtilsInstance(Activity activity){
        if (instance == null){
            synchronized (AudioEncoderUtils.class){
                if (instance == null){
                    instance = new AudioEncoderUtils(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Only MEDIA_RECORDER_ERROR_UNKNOWN stops recording. Other error codes are ignored.
     */
    public void onError(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
            stopRecordAudio();
        }
    }

    public void onInfo(MediaRecorder mr, int what, int extra) {
        switch (what) {
            default:
                break;
        }
    }

    /*
     * 开始录音
     */
    public void startRecordAudio() {

        try {
            File outfile = null;
            if (audioFormat == MediaRecorder.OutputFormat.THREE_GPP) {
                outfile = new File(getStreamDir(activity) + "audiostream.amr");
            } else if (audioFormat == MediaRecorder.OutputFormat.MPEG_4) {
                outfile = new File(getStreamDir(activity) + "audiostream.aac");
            }

            if (outfile.exists())
                outfile.delete();

            outputFile = new RandomAccessFile(outfile, "rw");
        } catch (Exception e) {
           LogUtil.e("ex = " + e);
           stopRecordAudio();
           return;
        }
//      initSockets是初始化sockets，startRecorder是初始化并开启录音器recorder，
//        startReaderThread是从clientSocket中读取recorder写入的音频文件流
        if (!initSockets()) {
            stopRecordAudio();
        } else if (!startRecorder()) {
            stopRecordAudio();
        } else {
            // The flag is set only after the recorder has started, and before the reader starts,
            // because both of the reader's loops run only while it is true.
            recording = true;
            startReaderThread();
        }
    }

    /*
     * 停止录音
     */
    public synchronized void stopRecordAudio() {
        try {
            if (outputFile != null)
                outputFile.close();
        } catch (IOException e) {
        }

        releaseRecorder();
        closeSockets();
        // Clearing the singleton makes the next getAudioEncoderUtilsInstance call build a fresh
        // object with that call's Activity.
        instance = null;
    }

}
