/*
 * Records microphone audio into one fixed file on external storage and reports a volume level to a
 * listener while recording. start deletes any old file, sets up and starts MediaRecorder on a new
 * thread, and starts a second thread that polls the amplitude every 100 ms. stop releases the
 * recorder and interrupts the polling thread.
 */
package com.soldetia.oka.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnErrorListener;
import android.os.Environment;

import com.soldetia.oka.OnVolumeChangeListener;

import java.io.File;

public class Recorder implements OnErrorListener {

    private static final String FILE_EXTENSION_AMR = ".amr";

	public static final String SDPATH = Environment.getExternalStorageDirectory().getPath();
	OnVolumeChangeListener listener;
	private MediaRecorder mRecorder;
	private File mSampleFile;
	/**
	 * Every recording reuses this file name, so a new start discards the previous sample.
	 */
	static String fileName="okVoice";
	private boolean isRecording = false;
	private boolean isStopped = false;
	
	
	public Recorder(Context context){
	}
	public Recorder(){}
	
	public void setVolumeChangeListener(OnVolumeChangeListener listener){
		this.listener = listener;
	}
	
	public File getmSampleFile(){
		return mSampleFile;
	}
	
	public boolean isRecording(){
		return isRecording;
	}
	
	public synchronized String start(boolean highQuality) {
		mSampleFile = new File(SDPATH, fileName + FILE_EXTENSION_AMR);
		if (mSampleFile.exists()) {
			mSampleFile.delete();
		}
		// Recording starts on another thread, so the path returned here may exist before recording
		// has begun. isRecording stays false until start() succeeds; a stop() before that means it
		// never starts.
		isStopped = false;
		RecorderRunnable r =new RecorderRunnable(highQuality); 
		new Thread(r).start();
		// A Thread runs only once, so each recording polls the volume on a new one.
		mThread = new Thread(mThread);
		mThread.start();
		LogX.print("mTHread start111");
		return mSampleFile.getAbsolutePath();
	}
	
	public synchronized void stop(){
		isStopped = true;
		stopRecording();
		if (mThread.isAlive()) {
			mThread.interrupt();
		}
	}
	@SuppressLint("NewApi")
	private synchronized void startRecording(boolean highQuality) {
		if (isStopped) {
			return;
		}
		// highQuality selects AAC in an MPEG-4 container at 16000 Hz; otherwise the recorder uses
		// AMR narrowband at 8000 Hz.
		int outputfileformat = highQuality?MediaRecorder.OutputFormat.MPEG_4:MediaRecorder.OutputFormat.AMR_NB; 
		mRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the format, then the encoder and output file before
		// prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setAudioSamplingRate(highQuality?16000:8000);
		mRecorder.setOutputFormat(outputfileformat);
		mRecorder.setAudioEncoder(highQuality?MediaRecorder.AudioEncoder.AAC:MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.setOnErrorListener(this);
			mRecorder.start();
			isRecording = true;
			// The first getMaxAmplitude call after start returns 0 and resets the reading, so the
			// poller sees only audio from this point on.
			mRecorder.getMaxAmplitude();
		} catch (Exception e) {
			LogX.print("startRecording error :" + e);
			// On failure isRecording stays false and mRecorder is null, so stopRecording does
			// nothing and getMaxAmplitude returns 0.
			mRecorder.release();
			mRecorder = null;
		}
	}
	private void stopRecording() {
		if (mRecorder != null && isRecording) {
			try {
				// A failed stop is retried once after 100 ms; either way the recorder is then
				// reset and released.
				mRecorder.stop();
			} catch (Exception e) {
				LogX.print("stopRecording error :" + e);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					mRecorder.stop();
				} catch (Exception e1) {
					LogX.print("second stop error :" + e1);
				}
			}
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			isRecording=false;
		}
	}
    class RecorderRunnable implements Runnable{
        private boolean highQuality;
        
        public RecorderRunnable(boolean highQuality){
            this.highQuality = highQuality;
        }
         
        @Override
        public void run() { 
        	startRecording(highQuality) ;
        } 
    }
     
    /**
     * Scales each amplitude to 0..8 against the largest value seen, which starts at 1000 and only
     * rises. For example, amp 500 with max 1000 gives 500*8/1000 = 4, and amp 2000 raises max to
     * 2000 and gives 8. max lives in this first object, which every later thread wraps, so it
     * carries over between recordings.
     */
    Thread mThread =new Thread(){
    	int max = 1000;
       
    	public void run(){
       		try {
       			// Ends only by interrupt: the one from stop throws out of the sleep, whether it
       			// arrives during the sleep or just before it.
       			while (true) {
					int amp = getMaxAmplitude(); // 记录下当前声音波幅
					if(max < amp)
						max = amp ;
					int h = amp * 8 /max;
					if(listener != null)
					listener.onVolumeChange( h );
	    			Thread.sleep(100);
       			
       			}
       		}catch (InterruptedException e) {
       			e.printStackTrace();
       		}
       	};
    };
 
    /**
     * Returns 0 when no recorder exists. Synchronized with starting and stopping, so it never
     * reads a recorder that is being set up or released.
     */
    public synchronized int getMaxAmplitude(){
        return mRecorder==null ? 0 : mRecorder.getMaxAmplitude(); 
    }
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
           // Only prints a message; the recorder is not stopped or released here.
           System.out.println("出错啦！");        
    }

}
