package com.obvemex.monitor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

/**
 * QR-code scanner started from the address row's code icon. Each camera preview frame is searched
 * for a QR code; the first one found goes to g_data.ScanCode with codeChgFlag set, and the screen
 * closes so that MainActivity.onResume writes it into the address row.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	static boolean IsShow = false; // 判断是否已经显示输密对话框
	data g_data;
	Camera m_Camera;
	SurfaceHolder m_Holder;
	boolean m_HasSurface = false;
	boolean m_Resumed = false; // the first resume comes straight from the app and asks nothing
	int m_Width;
	int m_Height;
	QRCodeReader m_Reader = new QRCodeReader();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.capture);
		g_data = (data) getApplication();
		m_Holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		m_Holder.addCallback(this);
	}

	protected void onResume()
	{
		super.onResume();
		// Back from the background the password is asked as MainActivity.onResume asks it;
		// LoginDlg clears IsShow once the right password is typed.
		SharedPreferences IfNeedPwdSp = getSharedPreferences("pwd_status", 0);
		if (m_Resumed && (IfNeedPwdSp.getInt("pwd_working", 0) == 1) && (!IsShow))
		{
			IsShow = true;
			new LoginDlg(this).ShowDlg();
		}
		m_Resumed = true;

		try
		{
			m_Camera = Camera.open();
		}
		catch (RuntimeException e)
		{
			m_Camera = null;
		}
		if (m_Camera == null) // no back camera, or it is in use
		{
			finish();
			return;
		}
		Camera.Parameters params = m_Camera.getParameters();
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
		{
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			m_Camera.setParameters(params);
		}
		m_Width = params.getPreviewSize().width;
		m_Height = params.getPreviewSize().height;
		m_Camera.setDisplayOrientation(90);
		m_Camera.setPreviewCallback(this);
		if (m_HasSurface)
			StartPreview();
	}

	protected void onPause()
	{
		if (m_Camera != null)
		{
			m_Camera.setPreviewCallback(null);
			m_Camera.stopPreview();
			m_Camera.release();
			m_Camera = null;
		}
		super.onPause();
	}

	private void StartPreview()
	{
		try
		{
			m_Camera.setPreviewDisplay(m_Holder);
		}
		catch (IOException e)
		{
			return;
		}
		m_Camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		m_HasSurface = true;
		if (m_Camera != null)
			StartPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		m_HasSurface = false;
	}

	/** Frames come in the default NV21 format: the first width*height bytes are the luminance. */
	public void onPreviewFrame(byte[] frame, Camera camera)
	{
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, m_Width, m_Height, 0, 0, m_Width, m_Height, false);
		try
		{
			Result result = m_Reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			g_data.ScanCode = result.getText();
			g_data.codeChgFlag = true;
			camera.setPreviewCallback(null);
			finish();
		}
		catch (ReaderException e)
		{
			// no readable code in this frame: wait for the next one
		}
		finally
		{
			m_Reader.reset();
		}
	}
}
