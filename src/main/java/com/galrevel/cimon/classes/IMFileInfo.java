/*
 * Tracks one file being downloaded in fixed-size frames: its name, size, timestamp, byte buffer
 * and a per-frame received flag. After SetFileSize, InitBuffer must run to size the buffer and
 * flags, since GetTotalCnt, GetSequenceNoShouldTransited and AddFileData all read those arrays.
 * Each AddFileData copies one frame into place and sets fileState to done or still needed.
 * GetSequenceNoShouldTransited gives the next frame to request.
 */
package com.galrevel.cimon.classes;

import android.util.Log;

import com.galrevel.cimon.singleton.IMDownloadManager;

public class IMFileInfo
{
	private IMDownloadManager.FileState fileState;

	private String strFileName;
	private long nFileSize;
	private IMFileDateTime fileDateTime;

	private byte[] dataBytes;

	/**
	 * One entry per frame: -1 while the frame is pending and 1 once its bytes are in dataBytes.
	 */
	private int[] isValidData;

	public IMFileInfo()
	{
		fileState = IMDownloadManager.FileState.NO_STATE;
	}

	public String GetFileName() { return strFileName; }
	public long GetFileSize() { return nFileSize; }
	public IMFileDateTime GetFileDateTime() { return fileDateTime; }
	public IMDownloadManager.FileState GetFileState() { return fileState; }
	public byte[] GetFileData() { return dataBytes; }
	public int GetTotalCnt() { return isValidData.length; }

	/**
	 * Returns the lowest frame index still at -1, or -1 once every frame has arrived.
	 */
	public int GetSequenceNoShouldTransited()
	{
		for (int nCnt = 0; nCnt < isValidData.length; nCnt++)
			if (isValidData[nCnt] == -1)
				return nCnt;

		return -1;
	}
	
	public void SetFileName(String strFileName) { this.strFileName = strFileName; }
	public void SetFileSize(long nFileSize) { this.nFileSize = nFileSize; }
	public void SetFileDateTime(IMFileDateTime fileDateTime) { this.fileDateTime = fileDateTime; }
	/**
	 * The first 12 characters are read as six two-digit numbers. A shorter string is logged and
	 * leaves fileDateTime unchanged. Non-digit text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void SetFileDateTime(String strTime)
	{
		if (strTime.length() < 12)
		{
			Log.e("DateTime", "Invalid Length");
			return;
		}

		IMFileDateTime fileTimeData = new IMFileDateTime();
		
		int nYear = Integer.parseInt(strTime.substring(0, 2));
		int nMonth = Integer.parseInt(strTime.substring(2, 4));
		int nDay = Integer.parseInt(strTime.substring(4,6));
		int nHour = Integer.parseInt(strTime.substring(6, 8));
		int nMinute = Integer.parseInt(strTime.substring(8, 10));
		int nSecond = Integer.parseInt(strTime.substring(10, 12));
		
		fileTimeData.setYear((byte)nYear);
		fileTimeData.setMonth((byte)nMonth);
		fileTimeData.setDay((byte)nDay);
		fileTimeData.setHour((byte)nHour);
		fileTimeData.setMinute((byte)nMinute);
		fileTimeData.setSecond((byte)nSecond);
		
		this.fileDateTime = fileTimeData;
	}
	public void SetFileData(byte[] dataBytes) { this.dataBytes = dataBytes; }
	public void SetFileState(IMDownloadManager.FileState fileState) { this.fileState = fileState; }

	/**
	 * Frames are placed at nSequenceNo times the frame size. With a file of two frames plus 10
	 * bytes, there are 3 frames and frame 2 copies only 10 bytes. An out-of-range index or a copy
	 * that would run past the data or the buffer returns null. A frame already received is not
	 * copied again, but the state is still recomputed and the data returned.
	 */
	public byte[] AddFileData(long nFileSize, long nSequenceNo, byte [] pSequenceFileData)
	{
		if (nSequenceNo < 0 || isValidData.length <= nSequenceNo)
			return null;

		if (isValidData[(int)nSequenceNo] == -1)
		{
			int nLeaveSize = 0;
			int nTotalCount = (int)(this.nFileSize / IMDownloadManager._DATA_FILE_DATA_FRAME_SIZE);
			nLeaveSize = (int)(this.nFileSize % IMDownloadManager._DATA_FILE_DATA_FRAME_SIZE);

			if (nLeaveSize != 0)
				nTotalCount++;

			long nOffset = nSequenceNo * IMDownloadManager._DATA_FILE_DATA_FRAME_SIZE;
			int nCopySize;

			// The last packet only carries the remaining bytes when the size is not a multiple of the packet size
			if (nTotalCount - 1 == nSequenceNo && nLeaveSize != 0)
				nCopySize = nLeaveSize;
			else
				nCopySize = pSequenceFileData.length;

			if (nCopySize > pSequenceFileData.length || nOffset + nCopySize > dataBytes.length)
				return null;

			System.arraycopy(pSequenceFileData,
					0,
					dataBytes,
					(int)nOffset,
					nCopySize);

			isValidData[(int)nSequenceNo] = 1;
		}

		Boolean bValidData = true;

		for (int nCnt = 0; nCnt < isValidData.length; nCnt++)
		{
			if (isValidData[nCnt] == -1)
			{
				bValidData = false;
				break;
			}
		}

		if (bValidData)
			fileState = IMDownloadManager.FileState.SUCCEED_DOWNLOADING;
		else
			fileState = IMDownloadManager.FileState.NEED_DOWNLOADING;

		return pSequenceFileData;
	}

	/**
	 * The frame count is the size divided by the frame size, rounded up. A size of 0 or less, or
	 * one too large for an int array, returns early and leaves the arrays as they were.
	 */
	public void InitBuffer()
	{
		// Validation Check
		if (0 >= nFileSize || nFileSize > Integer.MAX_VALUE)
			return;

		int nDataCount = (int)(nFileSize / IMDownloadManager._DATA_FILE_DATA_FRAME_SIZE);
		
		int nLeaveSize;
		nLeaveSize = (int) (nFileSize % IMDownloadManager._DATA_FILE_DATA_FRAME_SIZE);

		if (nLeaveSize != 0)
			nDataCount++;

		dataBytes = new byte[(int) nFileSize];
		isValidData = new int[nDataCount];

		for (int nCnt = 0; nCnt < nDataCount; nCnt++)
			isValidData[nCnt] = -1;
	}
}
