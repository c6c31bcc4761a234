/*
 * Runs a UDP request-and-reply session with a monitoring server to register the device, check a
 * login, or download project files and alarm files into local storage. Callers get the single
 * instance, give it settings through SetNetConf, SetMode and, if needed, SetTempPassword, and then
 * run it on a thread. In each turn of the loop, MakeSendFrame builds one fixed-size frame for the
 * current step, run sends it, and CheckFrames and ReceiveFrames handle the reply, updating shared
 * fields such as _frameBuf, _nTotalFrameCnt, _nSequenceNo and _fileInfo. The step moves from ping
 * to login, then to a file list and then to file transfer, until terminate stops the loop. A local
 * FILE_INFO.XML holds each downloaded file's server date-time, so later sessions skip unchanged
 * files and delete stale ones, and results reach the UI as Messages on IMAppManager._HANDLER.
 */
package com.galrevel.cimon.singleton;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.galrevel.cimon.R;
import com.galrevel.cimon.activity.IMAlarmHistoryDetailActivity;
import com.galrevel.cimon.activity.IMServerListActivity;
import com.galrevel.cimon.classes.IMAlarmDateGroup;
import com.galrevel.cimon.classes.IMCommData;
import com.galrevel.cimon.classes.IMFileDateTime;
import com.galrevel.cimon.classes.IMFileInfo;
import com.galrevel.cimon.classes.IMNetConf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements Runnable so that one session runs per thread; because run is synchronized, a second
 * thread calling run on the same instance waits until the current session's loop ends.
 */
public class IMDownloadManager implements Runnable
{
	/**
	 * Per-file state: READ_FILE for entries loaded from the XML, FINDED_SERVER when the server
	 * list has the same name, and NEED_DOWNLOADING when the file is new or its date-time changed;
	 * only FINDED_SERVER and SUCCEED_DOWNLOADING entries are written back to the XML.
	 */
	public enum FileState
	{
		NO_STATE(0),
		READ_FILE(1),
		FINDED_SERVER(2),
		NEED_DOWNLOADING(3),
		SUCCEED_DOWNLOADING(4);
	
	    private final int value;
	    private FileState(int value)
		{
	        this.value = value;
	    }
	    public int value()
	    {
	        return value;
	    }
	}
	
	/**
	 * Each value is the command byte at _OFFSET_CMD, cast to byte when sending and compared with
	 * the received byte; the same enum also serves as the session's step in _eSendingStep.
	 */
	public enum DownloadCmd
	{
		DATA_PING(0),
		DATA_LOGIN(1),
		DATA_FILE_LIST(2),
		DATA_FILE(3),
		DATA_ERROR(4),
		DATA_ALM_FILE_LIST(5),
		DATA_ALM_FILE(6);
	
	    private final int value;
	    private DownloadCmd(int value)
		{
	        this.value = value;
	    }
	    public int value()
	    {
	        return value;
	    }
	}
	/**
	 * The mode picks the path through the steps: REGIST ends at the ping reply, CERTIFICATION ends
	 * at the login reply, DOWNLOAD goes on to the file list and the files, ALARM fetches only the
	 * alarm file list, and ALARM_DETAIL fetches one alarm file right after login.
	 */
	public enum CommMode
	{
		DOWNLOAD(0),
		REGIST(1),
		CERTIFICATION(2),
		ALARM(3),
		ALARM_DETAIL(4);
	
	    private final int value;
	    private CommMode(int value)
		{
	        this.value = value;
	    }
	    public int value()
	    {
	        return value;
	    }
	}

	private static IMDownloadManager _instance = null;
	/**
	 * Creates the instance lazily; the second null check inside the lock stops two callers who
	 * both passed the first check from each building an instance.
	 */
	public static IMDownloadManager GetInstance()
	{
		if (_instance == null)
		{
			synchronized(IMDownloadManager.class)
			{
				if (_instance == null)
				{
					_instance = new IMDownloadManager();
				}
			}
			
		}
		return _instance;
	}
	
	private IMDownloadManager(){
		initFlags();
	}
	
	/**
	 * Protocol version byte from the last ping reply; it stays 0 until a ping reply has been
	 * handled.
	 */
	public int GetVersionFromServer(){
		return _nVersion;
	}

	public CommMode GetMode() {
		return _commMode;
	}
	public String GetTempPassword() {
		return _strTempPassword;
	}
	public void SetMode(CommMode eMode) {
		_commMode = eMode;
	}
	public void SetTempPassword(String strPassword) {
		_strTempPassword = strPassword;
	}

	/**
	 * Puts the session back at the ping step; -1 in _nTotalFrameCnt means no list frame has
	 * arrived yet. The list is emptied in place, and _nSequenceNo, _commMode and _netConf are left
	 * as they are.
	 */
	private void initFlags(){
		if(_fileListsInFiles != null){
			_fileListsInFiles.removeAllElements();
		}
		_eSendingStep = DownloadCmd.DATA_PING;
		_nRetryCnt = 0;
		_nTotalFrameCnt = -1;
		_fileInfo = null;
	}
	/**
	 * Clearing _isRun makes the run loop exit when it next checks the condition. previousFrame is
	 * static, so it is cleared here to keep the duplicate-chunk filter from carrying over into the
	 * next session.
	 */
	public void terminate(){
		if (_isRun != null &&_isRun) {
			_isRun = false;
		}
		initFlags();
		previousFrame = null;
	}
	
	
	/******************************
	 * Running Thread 
	 ******************************/
	private volatile Boolean _isRun = false;
	/**
	 * Each turn of the loop sends one frame and blocks for one reply; failures raise _nRetryCnt,
	 * and a good reply resets it and advances _eSendingStep. The session state is reset at the
	 * start, so run can be called again after an earlier session ended.
	 */
	public synchronized void run()
	{
		initFlags();
		_isRun = true;
		
		DatagramSocket datagramSocket = null;
        while(_isRun)
        {
        	try
        	{
	            // The limit is reached on the sixth failure in a row (6 > 5). While a file
	            // transfer is in progress, the loop breaks at once without calling terminate;
	            // otherwise terminate clears _isRun and continue lets the loop condition end the
	            // session.
	            if(_nRetryCnt > _TOTAL_RETRY_CNT)
	            {
	            	if(_fileInfo != null){
	            		IMAppManager.ShowMessage(R.string.time_out, R.string.should_update_file_info, true);
	            		break;
	            	}
	            	IMAppManager.ShowMessage(R.string.time_out, "", true);
	            	terminate(); // 송수신 오류로 인해 class 초기화
	            	Log.e("DownloadManager::MakeSendFrame", "Retry Cnt Over");
	                continue;
	            }
	            // MakeSendFrame returns false only for an unexpected step or a missing alarm file,
	            // and in that case nothing is sent this turn.
	            if (MakeSendFrame())
	            {
		            InetAddress inetAddr = InetAddress.getByName(this._netConf.getAddress());
		            
		            // The socket is created once and reused across steps; with the 3-second
		            // timeout, a missing reply throws from receive and is counted as a retry in
		            // the catch below.
		            if (datagramSocket == null)
		            {
		            	datagramSocket = new DatagramSocket();
		            	datagramSocket.setSoTimeout(3000);
		            }
		            // The frame is 1024 bytes: 1018 list bytes plus 2 give 1020, plus 4 give 1024,
		            // and the last byte (offset 1023) is the checksum.
		            byte[] buffer = new byte[_TOTAL_FRAME_SIZE];
		            
		            if (_commMode == CommMode.REGIST) // 등록신청이면 Hash Function 사용하지 않음
		            {
		            	System.arraycopy(_sndBuffer, 0, buffer, 0, _TOTAL_FRAME_SIZE);
		            }
		            else
		            {
		            	// In every mode except REGIST, the whole frame goes through
		            	// IMCommData.HashingFrame with IMCommData._KEYTBL; ReceiveFrames makes the
		            	// same call on replies.
		            	buffer = IMCommData.HashingFrame(_sndBuffer, IMCommData._KEYTBL);
		            }
		            
		            // The checksum is the byte sum of the first 1023 bytes, taken after the
		            // hashing step and wrapping modulo 256. For example, a frame that is 0x21,
		            // 0x22, 0x00 followed by zeros gives 0x43; CheckFrames checks replies the same
		            // way.
		            byte nCheckSum=0x00;
		            
		            for(int i=0;i<_TOTAL_FRAME_SIZE-1;i++){
		            	nCheckSum+=buffer[i];
		            }
		            
		            buffer[_TOTAL_FRAME_SIZE-1] = nCheckSum;
		            
		            DatagramPacket dp = null;
		            
		            if (_commMode == CommMode.REGIST) // 등록신청이면  포트번호 5300으로 통신
		            {
		            	dp = new DatagramPacket(buffer, buffer.length, inetAddr, IMCommData._SERVERPORT_FOR_CERTIFIED);
		            }
		            else
		            {
		            	// The server port is the base port plus the port offset from the
		            	// configuration.
		            	dp = new DatagramPacket(buffer, buffer.length, inetAddr, IMCommData._SERVERPORT+this._netConf.getPort());
		            }
		            datagramSocket.send(dp);
		            // The reply is received into the same packet and buffer that were just sent,
		            // and getData returns the whole backing array.
		            datagramSocket.receive(dp);
		            byte[] buf = dp.getData();
		            int bCheckFrames = 1;
		            if (buf != null)
		            {
		            	bCheckFrames = this.CheckFrames(buf);
		            }
		            else
		            {
		            	bCheckFrames = 1;
		            }
		            
		            // -1 means a bad checksum or a reply that was rejected or not handled; the
		            // step stays the same, so the same request is built and sent again.
		            if(bCheckFrames == -1){
		            	_nRetryCnt++;
		            	Log.e("DownloadManager::run", "Retry Cnt Increase");
		            }else{
		            	_nRetryCnt = 0;
		            	
		            	switch(_eSendingStep)
		            	{
			            	case DATA_PING:
			            		_eSendingStep = DownloadCmd.DATA_LOGIN;
			            		break;
			            	case DATA_LOGIN:
			            		if (_commMode == CommMode.ALARM)
			            		{
			            			_eSendingStep = DownloadCmd.DATA_ALM_FILE_LIST;
			            		}
			            		else if (_commMode == CommMode.ALARM_DETAIL)
			            		{
			            			_eSendingStep = DownloadCmd.DATA_ALM_FILE;
			            		}
			            		else
			            		{
			            			_eSendingStep = DownloadCmd.DATA_FILE_LIST;
			            		}
			            		break;
			            	case DATA_FILE_LIST:
			            		// The list arrives across several frames with sequence numbers 0
			            		// to total-1, and each handled reply makes the next request ask
			            		// for the following number. For example, with total 3, the replies
			            		// for 0 and 1 raise _nSequenceNo, and the reply for 2 (== 3-1)
			            		// makes the assembled list get parsed.
			            		if(_nSequenceNo == _nTotalFrameCnt-1){
			            			if(RegistFileList()){
			            				// Both counters go back to -1 so that a later list request
			            				// starts over with 0,0.
			            				_nTotalFrameCnt = -1;
			            				_nSequenceNo = -1;
				    	            	_eSendingStep = DownloadCmd.DATA_FILE;
				    	            	
			            			}
			            		}else{
			            			_nSequenceNo++;
			            		}
			            		break;
			            	// In ALARM mode the finished list is only merged into the alarm
			            	// groups, the UI is told, and the session ends; no file is downloaded.
			            	case DATA_ALM_FILE_LIST:
			            		if (_nSequenceNo == _nTotalFrameCnt-1)
			            		{
			            			RegistFileList();
			    	            	
			    	            	Bundle bundle = new Bundle();
			            			bundle.putInt("Type", IMAppManager.MessageType.COMPLETE_ALARM_FILE_LIST.value());
			            			Message msg = Message.obtain();
					                msg.setData(bundle);
					                IMAppManager._HANDLER.sendMessage(msg);	
					                terminate();
			            		}
			            		else
			            		{
			            			_nSequenceNo++;
			            		}
			            		break;
			            	// The step stays at DATA_FILE; each call to MakeSendFrame picks the
			            	// next file still waiting, and the download ends there once none are
			            	// left.
			            	case DATA_FILE:
			            		_eSendingStep = DownloadCmd.DATA_FILE;
			            		break;
			            	// The session stays on this step until AddFileData completes the file
			            	// and calls terminate.
			            	case DATA_ALM_FILE:
			            		_eSendingStep = DownloadCmd.DATA_ALM_FILE;
			            		break;
			            	default:
			            		break;
		            	}
		            }
	            }
	        }catch(Exception e){
	        	_nRetryCnt++;
	        	Log.e("DownloadManager::run", "Error");
	        	e.printStackTrace();
	            if(datagramSocket != null){
	            	if(!datagramSocket.isClosed()){
	            		datagramSocket.close();
	            	}
	            	// 다음 전송 때 소켓을 새로 만든다
	            	datagramSocket = null;
	            }
	        }
        }
        // Closes the socket once the loop has ended, whether by terminate or by the break on the
        // retry limit.
        if(datagramSocket != null){
        	datagramSocket.close();
        }
	}

	/******************************
	 * 파일정보 읽기
	 ******************************/
	private Vector<IMFileInfo> _fileListsInFiles;
	
	public static final String _INFO_FILE_NAME = "FILE_INFO.XML";
	/**
	 * Frame layout: bytes 0 and 1 are fixed header bytes, byte 2 is the command, the payload
	 * starts at byte 3, and byte 1023 is the checksum.
	 */
	public static final int _OFFSET_HDR1 = 0;
	public static final int _OFFSET_HDR2 = 1;
	public static final int _OFFSET_CMD = 2;
	public static final int _OFFSET_DATA = 3;
	public static final int _OFFSET_CHKSUM = 1023;
	public static final String _MAIN_PROJECT_LOGO = "MAIN_PROJECT_LOGO.JPG";
	/**
	 * A list frame carries a total count byte and a sequence byte, then 1018 list bytes: 3+2+1018
	 * = 1023.
	 */
	public static final int _DATA_FILE_LIST_FRAME_SIZE = 1018;
	/**
	 * A file frame carries a 16-bit total and a 16-bit sequence, then 1016 data bytes: 3+4+1016 =
	 * 1023.
	 */
	public static final int _DATA_FILE_DATA_FRAME_SIZE = _DATA_FILE_LIST_FRAME_SIZE - 2;
	public static final int _DATA_FRAME_SIZE = _DATA_FILE_LIST_FRAME_SIZE + 2;
	public static final int _TOTAL_FRAME_SIZE = _DATA_FRAME_SIZE + 4;
	
	
	/* 응답이 없으면 5번까지 다시 시도한다.*/
	public static final int _TOTAL_RETRY_CNT = 5;
	
	/**
	 * Loads the project's FILE_INFO.XML into a new _fileListsInFiles, with every entry in state
	 * READ_FILE. When the file is missing, it is first written from the current list, which
	 * initFlags has already emptied. If that write fails, the method returns, but the finally
	 * block still runs, so the list is always recreated.
	 */
	private void initFileLists(){
		FileInputStream fis = null;

		String path = IMServerListActivity.GetPrjRootDir() + _netConf.getProjectName() + "/";
		
        try {
            try{
            	fis = new FileInputStream(path+_INFO_FILE_NAME);
            }catch(FileNotFoundException e){
            	//file_info.xml파일이 없을 때는 재작성하도록 함
            	Log.e("DownloadManager::initFileLists", "not found");
            	if(!this.writeFileInfo(path, _INFO_FILE_NAME)){
            		Log.e("DownloadManager::initFileLists","Write File Error");
        			IMAppManager.ShowMessage(R.string.fail_create_file_info, "", true);
        			this.terminate();
        			return;
            	}
            	fis = new FileInputStream(path+_INFO_FILE_NAME);
            }
        } catch (IOException ee) {
        } finally {
        	// 파일을 열지 못해도 목록은 항상 새로 만든다
	        if(_fileListsInFiles != null)
	        	_fileListsInFiles.removeAllElements();
	        // The old vector is emptied before it is replaced, so anyone still holding a reference
	        // to it sees an empty list.
	        _fileListsInFiles = new Vector<IMFileInfo>();
	        
	        try{
	        	XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
	        	parser.setInput(fis, "utf-8");
	        	// Every FILE start tag becomes one entry and other tags are ignored. The size is
	        	// parsed only when the attribute is present; a size that is not a number throws,
	        	// which stops parsing and keeps the entries read so far.
	        	int eventType = parser.next();
	
	        	while(eventType != XmlPullParser.END_DOCUMENT){
	    			if(eventType == XmlPullParser.START_TAG) {
	
	    		            String tagName = parser.getName();
	
	    				    if(tagName.equalsIgnoreCase("FILE")) {
	    				        String fileName = parser.getAttributeValue(null,"name");
	    				        String fileDateTime = parser.getAttributeValue(null,"datetime");
	    				        String fileSize = parser.getAttributeValue(null,"size");
	
	
	    						IMFileInfo fileInfo = new IMFileInfo();
	    						fileInfo.SetFileName(fileName);
	    						fileInfo.SetFileDateTime(fileDateTime);
	    						fileInfo.SetFileState(FileState.READ_FILE);
	    						if(fileSize != null){
	    							fileInfo.SetFileSize(Long.parseLong(fileSize));
	    						}
	    						_fileListsInFiles.add(fileInfo);
	    				    }
	    		    }
	    		    eventType = parser.next();
	        	}
	        }catch(XmlPullParserException e){
	        		Log.e("DownloadManager::initFileLists", "parse error");
	        }catch(Exception e){
	        	Log.e("DownloadManager::initFileLists", e.getMessage());
	        }
	        try{
	        	if(fis != null) fis.close();
	        }catch(IOException e){
	        }
        }
	}
	/******************************
	 * 파일목록 비교
	 ******************************/
	
	private Boolean RegistFileList(){
		// Parses the list assembled in _frameBuf. It holds a 2-byte little-endian count, then for
		// each file a 4-byte little-endian size followed, except in ALARM mode, by six date-time
		// bytes (year, month, day, hour, minute, second). After those come comma-separated EUC-KR
		// names, ending at the first NUL. Only non-ALARM modes reload the local XML first.
		if(_commMode != CommMode.ALARM)
			initFileLists();
		
		byte[] buf = new byte[2];
		buf[0] = _frameBuf[0];
		buf[1] = _frameBuf[1];
		
		int nFileCnt;
		int nTmpVal0 = buf[0] & 0xFF;
		int nTmpVal1 = buf[1] & 0xFF;
		
		// For example, bytes 0x2C 0x01 give 0x2C | 0x01<<8 = 44 + 256 = 300 files.
		nFileCnt = nTmpVal0 | (nTmpVal1 << 8);
		int nCurSize = 2;
		long[] _filesSizes = new long[nFileCnt];
		IMFileDateTime[] _fileDateTimes = null;
		
		if(_commMode != CommMode.ALARM){
			_fileDateTimes = new IMFileDateTime[nFileCnt];
		}
		for (int i=0;i<nFileCnt;i++) {
			byte[] bTmpSizes = new byte[4];
			bTmpSizes[0] = _frameBuf[nCurSize++];
			bTmpSizes[1] = _frameBuf[nCurSize++];
			bTmpSizes[2] = _frameBuf[nCurSize++];
			bTmpSizes[3] = _frameBuf[nCurSize++];
			// Each byte is masked before it is shifted into a long, so a high byte of 0x80 or more
			// does not sign-extend. For example, 0x00 0x10 0x00 0x00 gives 4096.
			_filesSizes[i] = (bTmpSizes[0] & 0xFF);
			_filesSizes[i] = _filesSizes[i] | ((long)(bTmpSizes[1] & 0xFF) << 8);
			_filesSizes[i] = _filesSizes[i] | ((long)(bTmpSizes[2] & 0xFF) << 16);
			_filesSizes[i] = _filesSizes[i] | ((long)(bTmpSizes[3] & 0xFF) << 24);

			if(_commMode != CommMode.ALARM){

				_fileDateTimes[i] = new IMFileDateTime();
				_fileDateTimes[i].setYear(_frameBuf[nCurSize++]);
				_fileDateTimes[i].setMonth(_frameBuf[nCurSize++]);
				_fileDateTimes[i].setDay(_frameBuf[nCurSize++]);
				_fileDateTimes[i].setHour(_frameBuf[nCurSize++]);
				_fileDateTimes[i].setMinute(_frameBuf[nCurSize++]);
				_fileDateTimes[i].setSecond(_frameBuf[nCurSize++]);
			}
		}
		
		// The name area is whatever follows the per-file headers. For example, 3 files in download
		// mode take 2+3*10 = 32 header bytes, so 2 frames leave 2036-32 = 2004 bytes of names.
		int nNameSize = (_nTotalFrameCnt*_DATA_FILE_LIST_FRAME_SIZE)-nCurSize;
		byte[] bTmpStr = new byte[nNameSize];
		System.arraycopy(_frameBuf, nCurSize, bTmpStr, 0, nNameSize);
		try{
			String a = new String(bTmpStr, "EUC-KR");

			// Cuts the text at the first NUL; the substring shortens the string to i, so the loop
			// stops right there.
			for(int i=0;i<a.length();i++){
				if(a.charAt(i) == '\0'){
					a = a.substring(0, i);
				}
			}
			StringTokenizer tokenizer = new StringTokenizer(a, ",");
			String strFileName;
			int nFileIndex = 0;
			for(; tokenizer.hasMoreTokens();){
				// Names are uppercased and paired with sizes and date-times by position. A name
				// past the count throws an index error, which the catch below logs, keeping the
				// entries already added.
				strFileName = tokenizer.nextToken().toUpperCase();
				if (_commMode != CommMode.ALARM)
				{
					// Only files with a size above zero that are new or have a changed date-time
					// are queued; CheckFile has already marked matching local entries.
					if(CheckFile(strFileName, _fileDateTimes[nFileIndex]) && _filesSizes[nFileIndex] > 0){
						AddFileToList(strFileName, _filesSizes[nFileIndex], _fileDateTimes[nFileIndex]);
					}
				}
				else
				{
					if (_filesSizes[nFileIndex] > 0)
					{
						AddAlarmFileToList(strFileName, _filesSizes[nFileIndex]);
					}
				}
				nFileIndex++;
			}
			
		} catch(Exception e){
			Log.e("IMDownloadManager::RegistFileList", e.getMessage());
			e.printStackTrace();
		}
		// Counts the queued files so the UI knows the total, then deletes local files the server
		// no longer lists. The method always returns true, so the run loop goes on even if parsing
		// stopped partway.
		if(_commMode != CommMode.ALARM){
			int nFileCount = 0;
			for(IMFileInfo fileInfo : _fileListsInFiles){
				if(fileInfo.GetFileState() == FileState.NEED_DOWNLOADING){
					nFileCount++;
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("Type", IMAppManager.MessageType.START_DOWNLOADING.value());
			bundle.putInt("TotalFileCount", nFileCount);
        	
        	Message msg = Message.obtain();
            msg.setData(bundle);
            IMAppManager._HANDLER.sendMessage(msg);
        	
			CleanUpFileList();
		}
		return true;
	}
	/**
	 * Matches names without regard to case. An existing entry is updated in place, otherwise a new
	 * one is added. Either way it takes the server's size and date-time and becomes
	 * NEED_DOWNLOADING, so the XML written later holds the new date-time.
	 */
	private void AddFileToList(String strFileName, long nFileSize, IMFileDateTime fileDateTime){
		int i;
		for(i = 0;i<_fileListsInFiles.size();i++){
			String strFile = _fileListsInFiles.get(i).GetFileName();
			if(strFile.equalsIgnoreCase(strFileName)){
				break;
			}
		}
		IMFileInfo _fileInfo;
		
		if(i == _fileListsInFiles.size()){
			_fileInfo = new IMFileInfo();

			_fileInfo.SetFileName(strFileName);
			_fileInfo.SetFileSize(nFileSize);
			_fileInfo.SetFileDateTime(fileDateTime);
			_fileInfo.SetFileState(FileState.NEED_DOWNLOADING);
			_fileListsInFiles.add(_fileInfo);
		}else{
			_fileInfo = _fileListsInFiles.get(i);

			_fileInfo.SetFileName(strFileName);
			_fileInfo.SetFileSize(nFileSize);
			_fileInfo.SetFileDateTime(fileDateTime);
			_fileInfo.SetFileState(FileState.NEED_DOWNLOADING);
		}
	}
	
	/**
	 * Groups alarm files by the first eight characters of the name; a shorter name throws here,
	 * and RegistFileList's catch ends the loop over names. A name already in the group is left as
	 * it is, including its size.
	 */
	private void AddAlarmFileToList(String strFileName, long nFileSize)
	{
		Vector<IMAlarmDateGroup> oAlarmGroupList = IMAlarmHistoryManager.GetInstance().GetAlarmGroupList();
		
		String strTmpFileName = strFileName;
		String strTmpDate = strTmpFileName.substring(0, 8);
		IMAlarmDateGroup oAlarmGroup = null;
		
		if ((oAlarmGroupList != null) && (oAlarmGroupList.size() > 0))
		{
			Iterator<IMAlarmDateGroup> itr;
			itr = oAlarmGroupList.iterator();
			
			while (itr.hasNext())
			{
				IMAlarmDateGroup tmpGroup = itr.next();
				
				if (tmpGroup.GetDate().equalsIgnoreCase(strTmpDate))
				{
					oAlarmGroup = tmpGroup;
					break;
				}
			}
		}
		
		if (oAlarmGroup == null)
		{
			oAlarmGroup = new IMAlarmDateGroup();
			oAlarmGroup.SetDate(strTmpDate);
			// The new group is added to the vector returned by GetAlarmGroupList.
			oAlarmGroupList.add(oAlarmGroup);
		}
		
		IMFileInfo oFileInfo;
		int nFileListCnt = oAlarmGroup.GetFileListCnt();
		Boolean bFound = false;
		
		for (int i = 0; i < nFileListCnt; i++)
		{
			oFileInfo = oAlarmGroup.GetFileList(i);
			
			if (oFileInfo.GetFileName().equalsIgnoreCase(strFileName))
			{
				bFound = true;
				break;
			}
		}
		
		if (!bFound)
		{
			oFileInfo = new IMFileInfo();
			oFileInfo.SetFileName(strFileName);
			oFileInfo.SetFileSize(nFileSize);
			oFileInfo.InitBuffer();
			oAlarmGroup.AddFile(oFileInfo);
		}
	}
	
	/**
	 * Returns false only when a local entry of the same name has the same date-time string. Any
	 * entry with that name is first marked FINDED_SERVER, so CleanUpFileList keeps it and the XML
	 * keeps listing it. For example, a local LOGO.JPG with an unchanged date gives false, and a
	 * changed date gives true, so AddFileToList then marks it NEED_DOWNLOADING.
	 */
	private Boolean CheckFile(String strFileName, IMFileDateTime dateData){
		for(IMFileInfo fileInfo: _fileListsInFiles){
			String strFile = fileInfo.GetFileName();
			String strDate = fileInfo.GetFileDateTime().toString();
			if(strFile.equalsIgnoreCase(strFileName)){
				fileInfo.SetFileState(FileState.FINDED_SERVER);
				if(strDate.equalsIgnoreCase(dateData.toString())){
					Log.i("DownloadManager::CheckFile", String.format("'%s' Should not download file", strFileName));
					return false;
				}
				Log.i("DownloadManager::CheckFile", String.format("'%s' Should download file", strFileName));
			}
		}
		return true;
	}
	
	/**
	 * Writes the current list to the project's info file; the result of the write is ignored.
	 */
	public void WriteFileInfo(){
		String path = 
				IMServerListActivity.GetPrjRootDir() + this._netConf.getProjectName() + "/";
		String fileName = _INFO_FILE_NAME;
		this.writeFileInfo(path, fileName);
	}
	
	/**
	 * Creates the folder and file if needed and overwrites the file with the UTF-8 XML from
	 * GetXmlForFileInfo. An IOException shows the storage message, ends the session and returns
	 * false.
	 */
	private Boolean writeFileInfo(String path, String fileName){
		String strPath = path + fileName.toUpperCase();
		BufferedOutputStream fos = null;

		try{
	        if (strPath.length() > 0) {
	            File directory = new File(path);
	            
	            if(!directory.exists()){
	            	directory.mkdirs();
	            }
	            
	            File fh = new File(strPath);
	            
	            if (!fh.exists())
	            	fh.createNewFile();
	            
	            fos = new BufferedOutputStream(
                        new FileOutputStream(fh));
	            OutputStreamWriter osw=new OutputStreamWriter(fos, "utf-8");
	            osw.write(GetXmlForFileInfo());
	            osw.close();
	            fos.close();
	        } else {
	        	return false;
	        }
		}catch (IOException e){
			try{
				IMAppManager.ShowMessage(R.string.not_enough_storage, "", true);
				this.terminate();
				if(fos != null){
					fos.close();
				}
			}catch(IOException e0){
			}
			
			Log.d("DownloadManager::writeFileInfo", "error : " + e.getMessage());
			e.getStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Stores a finished download under the project folder. The project name must be set and must
	 * not be the default project, and ALARM_DETAIL files get the alarm extension added. A name
	 * whose canonical path is not inside the project folder is not written.
	 */
	private void writeDataFiles(IMFileInfo fileInfo){
		if(_netConf == null || _netConf.getProjectName().equalsIgnoreCase(IMProjectManager.DEFAULT_PROJECT)){
    		Log.d("DownloadManager::writeDataFiles","Project Name is invalid");
			IMAppManager.ShowMessage(R.string.invalid_project_name, "", true);
			this.terminate();
    		return;
    	}
    	String path = IMServerListActivity.GetPrjRootDir() + _netConf.getProjectName() + "/";
		String fileName = fileInfo.GetFileName().toUpperCase();
		if (_commMode == CommMode.ALARM_DETAIL)
		{
			fileName += IMAlarmHistoryManager.ALARM_FILE_EXT;
		}
		byte[] buffer = fileInfo.GetFileData();
		if (!isInsideFolder(path, fileName)) {
			Log.e("DownloadManager::writeDataFiles", "Invalid file name");
			fileInfo.SetFileData(null);
			return;
		}
		boolean success = true;
		try {
			File fh = new File(path+fileName);
			if (!fh.exists()) {
				fh.createNewFile();
			}
			try (FileOutputStream fos =
					new FileOutputStream(path+fileName)) {
				fos.write(buffer);
			}
		} catch (IOException e) {
			success = false;
		}
		
		if(!success){
			IMAppManager.ShowMessage(R.string.not_enough_storage, "", true);
			this.terminate();
		}
		// The file's data buffer is released whether or not the write succeeded, so a finished
		// file's bytes are not kept in memory.
		fileInfo.SetFileData(null);
	}
	
	/**
	 * Canonical paths resolve "..", so this is true only when the target lies strictly below the
	 * base. Adding the separator stops a sibling such as /r/p2 from matching the base /r/p. For
	 * example, path /r/p/ with the name ../q/x gives /r/q/x, which is false; an IOException also
	 * gives false.
	 */
	private static boolean isInsideFolder(String path, String fileName){
		try {
			String base = new File(path).getCanonicalPath();
			String target = new File(path + fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Only FINDED_SERVER and SUCCEED_DOWNLOADING entries are written. Unfinished NEED_DOWNLOADING
	 * files are therefore requested again next session, and READ_FILE entries the server no longer
	 * lists are dropped. Returns null if serializing fails.
	 */
	private String GetXmlForFileInfo(){
		XmlSerializer xmlSer;
		StringWriter strWriter;

    	xmlSer = Xml.newSerializer();

        // StringWriter    
    	strWriter = new StringWriter(); 
    	
		try
		{
			xmlSer.setOutput(strWriter);

	        // <?xml version="1.0" encoding="UTF-8" standalone="yes"?> 
	        xmlSer.startDocument("UTF-8", true);

	        xmlSer.startTag("", "FILEINFO");

	        if(this._fileListsInFiles != null){
		        for(int i=0;i<this._fileListsInFiles.size();i++){
		        	IMFileInfo fileInfo = this._fileListsInFiles.get(i);
		        	FileState eFileState = fileInfo.GetFileState();
		        	if(eFileState == FileState.SUCCEED_DOWNLOADING || eFileState == FileState.FINDED_SERVER){
			        	xmlSer.startTag("", "FILE");
				        xmlSer.attribute("", "name", fileInfo.GetFileName());
				        xmlSer.attribute("", "datetime", fileInfo.GetFileDateTime().toString());
				        // The size is written as a plain decimal, which Long.parseLong in
				        // initFileLists reads back.
				        xmlSer.attribute("", "size", String.format("%d", fileInfo.GetFileSize()));
			        	xmlSer.endTag("", "FILE");
		        	}
		        }
	        }

	        xmlSer.endTag("", "FILEINFO");
	        xmlSer.endDocument();

	        return strWriter.toString();
		}
		catch (Exception e)
		{
    		Log.e("DownloadManager::GetXmlForFileInfo", e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Deleting the info file makes the next download treat every server file as new.
	 */
	public void ClearFileInfo(){
		String path = 
				IMServerListActivity.GetPrjRootDir() + this._netConf.getProjectName() + "/";
		String strPath = path + _INFO_FILE_NAME;
		
        if (strPath.length() <= 0)
        	return;
        File fh = new File(strPath);
        if (fh.exists())
        	fh.delete();
	}
	
	/**
	 * Works in two passes. The first deletes the files of entries that are neither FINDED_SERVER
	 * nor NEED_DOWNLOADING. The second deletes any plain file in the folder whose name matches no
	 * kept entry. FILE_INFO.XML counts as needed only while at least one entry is kept. For
	 * example, with A.JPG unchanged on the server and B.JPG no longer listed, B.JPG is deleted and
	 * A.JPG and the info file stay.
	 */
	private void CleanUpFileList(){
		String path = IMServerListActivity.GetPrjRootDir() + this._netConf.getProjectName() + "/";
		for(int i=0;i<this._fileListsInFiles.size();i++){
			IMFileInfo fileInfo = _fileListsInFiles.get(i);
			String strFile = fileInfo.GetFileName();
			if(fileInfo.GetFileState() != FileState.FINDED_SERVER && fileInfo.GetFileState() != FileState.NEED_DOWNLOADING && isInsideFolder(path, strFile)){
				String strPath = String.format("%s%s", path, strFile);
				File f = new File(strPath);
				if(f.exists()){
					f.delete();
				}
			}
		}
		File[] files = new File(path).listFiles();
		if(files != null){
			for(int i=0;i<files.length;i++){
				if(!files[i].isDirectory()){
					Boolean bNeedFile = false;
					for(IMFileInfo fileInfo: _fileListsInFiles){
						
						if((fileInfo.GetFileState() == FileState.FINDED_SERVER || fileInfo.GetFileState() == FileState.NEED_DOWNLOADING) && (fileInfo.GetFileName().equalsIgnoreCase(files[i].getName()) || files[i].getName().equalsIgnoreCase(_INFO_FILE_NAME))){
							bNeedFile = true;
							break;
						}
		        	}
					if(!bNeedFile){
						String strPath = String.format("%s%s", path, files[i].getName());
						File f = new File(strPath);
						if(f.exists()){
							f.delete();
						}
					}
				}
			}
		}
	}
	
	
	/******************************
	 * 프레임체크
	 ******************************/
	
	public static final int _THIS_APP_PROTOCOL_VER = 7; // 모니터 모바일과 일치 또는 모니터 모바일의 버전이 크면안됨, 그 외엔 모두 업데이트하라고 메시지 보냄
	/**
	 * Buffer for the assembled file list, sized total*1018 when the first list reply arrives.
	 */
	private byte[] _frameBuf;
	/**
	 * Rebuilt from zeros on every call to MakeSendFrame.
	 */
	private byte[] _sndBuffer;
	
	/**
	 * The checksum is checked on the received bytes before the hash step, just as run computes it
	 * after hashing on the send side. Returns -1 for a wrong length or checksum, otherwise the
	 * result of ReceiveFrames.
	 */
	private int CheckFrames(byte[] frame){
		if(frame.length != _TOTAL_FRAME_SIZE){
			return -1;
		}
		final int checksum = _OFFSET_CHKSUM;
		
		byte nCheckSum = 0x00;
        for(int i = 0; i < checksum; i++) {
        	nCheckSum += frame[i];
        }
        
        if(nCheckSum != frame[checksum]){
			return -1;
        }
        
        return ReceiveFrames(frame);
	}
	
	/**
	 * Static copy of the last accepted chunk's data, used to drop a repeated reply with the same
	 * content.
	 */
	private static byte[] previousFrame = null;
	
	private int _nVersion = 0;
	
	/**
	 * Returns 1 when the reply was handled and -1 otherwise, and run retries on -1. Handlers that
	 * call terminate also clear _isRun, so such a -1 ends the loop rather than retrying.
	 */
	private int ReceiveFrames(byte[] buf){
		byte[] buffer = new byte[_TOTAL_FRAME_SIZE];
		
        if (this._commMode == CommMode.REGIST)
        {
        	System.arraycopy(buf, 0, buffer, 0, buf.length);
        }
        else
        {
        	 buffer = IMCommData.HashingFrame(buf, IMCommData._KEYTBL);
        }

		// Data byte 0 of a ping reply is the server's protocol version, read as a signed byte.
		// Version 0 or anything above 7 is rejected; in REGIST mode any ping reply completes
		// registration.
		if(buffer[_OFFSET_CMD] == DownloadCmd.DATA_PING.value())
		{
			_nVersion = buffer[_OFFSET_DATA];
			
			if (_commMode == CommMode.REGIST)
			{
				IMAppManager.ShowMessage(R.string.complete_registering, "", true);
				
				Bundle bundle = new Bundle();
				bundle.putInt("Type", IMAppManager.MessageType.COMPLETE_CERTIFIED.value());
	        	
	        	Message msg = Message.obtain();
	            msg.setData(bundle);
	            IMAppManager._HANDLER.sendMessage(msg);	
	            
	            terminate();
			}
			else
			{
				if ((_nVersion > _THIS_APP_PROTOCOL_VER) || (_nVersion == 0))
				{
					Log.e("DownloadManager::ReceiveFrames", "Version mismatch");
					IMAppManager.ShowMessage(R.string.version_is_not_compatible, "", true);
					this.terminate();
					return -1;
				}
			}
			
			return 1;
		}else if(buffer[_OFFSET_CMD] == DownloadCmd.DATA_LOGIN.value())
		{
    		try{
    			int i=_OFFSET_DATA;
    			for(;i<_TOTAL_FRAME_SIZE;i++)
    			{
    				if (buffer[i] == 0)
    				{
    					break;
    				}
    			}
    			// The copied length includes the terminating zero byte.
    			byte[] byProjectName = new byte[i-_OFFSET_DATA+1];
    			System.arraycopy(buffer, _OFFSET_DATA, byProjectName, 0, i-_OFFSET_DATA+1);
    			IMProjectManager projectMGR = IMProjectManager.GetInstance();
    			String strSumProject = ""; // 새로운 형태의 프로젝트명 (프로젝트명,레벨,시작페이지)
    			// A certification reply is "name,level,startpage": the level is used from version
    			// 6 and the start page from version 7, while an empty start page or "<NONE>" sets
    			// none. For example, "PLANT1,3,MAIN" at version 7 gives project PLANT1, level 3,
    			// start page MAIN. Below version 6 the level is fixed at 1.
    			if (_commMode == CommMode.CERTIFICATION)
    			{
    				String[] strProject;
    				projectMGR.SetExistedUserStartPage(false);
    				strSumProject = new String(byProjectName, "EUC-KR");
					strProject = strSumProject.split(",");
					strSumProject = strProject[0];
					if (!isInsideFolder(IMServerListActivity.GetPrjRootDir(), strSumProject))
					{
						return RejectProjectName();
					}
    				this._netConf.setProjectName(strSumProject);
    				if (_nVersion >= 6)
    				{
    					projectMGR.setLoginLevel(Integer.parseInt(strProject[1]));
    					if (_nVersion >= 7)
    					{
    						String strStartPage = strProject[2];
    						
    						if ((strStartPage.length() > 0) && (!strStartPage.equalsIgnoreCase("<NONE>")))
    						{
    							projectMGR.setStartPage(strStartPage);
    							projectMGR.SetExistedUserStartPage(true);
    						}
    					}    					
    				}
    				else
    				{
    					projectMGR.setLoginLevel(1);
    				}
    				IMAppManager.ShowMessage(R.string.complete_certified, "", true);
    				this.terminate();
    				
    				Bundle bundle = new Bundle();
    				bundle.putInt("Type", IMAppManager.MessageType.SHOW_MONITORING_PAGE.value());
    	        	
    	        	Message msg = Message.obtain();
    	            msg.setData(bundle);
    	            IMAppManager._HANDLER.sendMessage(msg);	
    	            
    	            return 1;
    			}
    			
    			// Other modes keep only the first comma-separated token, and storing it in
    			// _netConf decides the folder used by every later file step.
    			strSumProject = new String(byProjectName, "EUC-KR");
    			StringTokenizer tokenizer = new StringTokenizer(strSumProject, ",");
    			String strProjectName = tokenizer.nextToken();
    			if (!isInsideFolder(IMServerListActivity.GetPrjRootDir(), strProjectName))
    			{
    				return RejectProjectName();
    			}
    			this._netConf.setProjectName(strProjectName);
    		
    		
    		}catch(Exception e){
    			Log.e("DownloadManager::ReceiveFrames", "ProjectName Error");
    		}
			return 1;
		}else if(buffer[_OFFSET_CMD] == DownloadCmd.DATA_FILE_LIST.value())
		{
			// Data byte 0 is the total frame count and byte 1 the sequence number. The first reply
			// fixes the total and allocates the buffer, and each frame's 1018 bytes land at
			// seq*1018. For example, with total 2, sequence 1 is copied to offset 1018.
			int nTotalFrameCnt = buffer[_OFFSET_DATA];
			int nSequenceNo = buffer[_OFFSET_DATA+1];
			
			if(_nTotalFrameCnt == -1){
				_nTotalFrameCnt = nTotalFrameCnt;
				_nSequenceNo = nSequenceNo;
				_frameBuf = new byte[_nTotalFrameCnt*_DATA_FILE_LIST_FRAME_SIZE];
			}
			
			System.arraycopy(buffer, _OFFSET_DATA+2, _frameBuf, nSequenceNo*_DATA_FILE_LIST_FRAME_SIZE, _DATA_FILE_LIST_FRAME_SIZE);
			return 1;
		}else if(buffer[_OFFSET_CMD] == DownloadCmd.DATA_ALM_FILE_LIST.value())
		{
			int nTotalFrameCnt = buffer[_OFFSET_DATA];
			int nSequenceNo = buffer[_OFFSET_DATA+1];
			
			if(_nTotalFrameCnt == -1){
				_nTotalFrameCnt = nTotalFrameCnt;
				_nSequenceNo = nSequenceNo;
				_frameBuf = new byte[_nTotalFrameCnt*_DATA_FILE_LIST_FRAME_SIZE];
			}
			
			// The copy offset here is the stored _nSequenceNo, the number last requested, rather
			// than the sequence byte in the reply.
			System.arraycopy(buffer, _OFFSET_DATA+2, _frameBuf, _nSequenceNo*_DATA_FILE_LIST_FRAME_SIZE, _DATA_FILE_LIST_FRAME_SIZE);
			return 1;
		}
		else if(buffer[_OFFSET_CMD] == DownloadCmd.DATA_FILE.value() || buffer[_OFFSET_CMD] == DownloadCmd.DATA_ALM_FILE.value())
		{
			byte[] byFileData = new byte[_DATA_FILE_DATA_FRAME_SIZE];
			// Total and sequence are 16-bit little-endian values. For example, 0x05 0x00 0x02 0x00
			// gives total 5 and sequence 2; the 1016 data bytes follow.
			long nTotalCnt = ((long)buffer[_OFFSET_DATA] & 0xFF) | ((long)buffer[_OFFSET_DATA+1] & 0xFF) <<8;
			long nSequenceNo = ((long)buffer[_OFFSET_DATA+2] & 0xFF) |  ((long)buffer[_OFFSET_DATA+3] & 0xFF) <<8;
			
			System.arraycopy(buffer, _OFFSET_DATA+4, byFileData, 0, _DATA_FILE_DATA_FRAME_SIZE);
			this.AddFileData(nTotalCnt, nSequenceNo, byFileData);
			return 1;
		}else if(buffer[_OFFSET_CMD] == DownloadCmd.DATA_ERROR.value()){
			if (_eSendingStep == DownloadCmd.DATA_PING){
    			Log.e("DownloadManager::ReceiveFrames", "This mobile is not registered server");

				IMAppManager.ShowMessage(R.string.not_registered_client, "", true);
				this.terminate();
			}
			else if (_eSendingStep == DownloadCmd.DATA_LOGIN)
    		{
    			Log.e("DownloadManager::ReceiveFrames", "Invalid user id or password");
    			IMAppManager.ShowMessage(R.string.invalid_id_pwd, "", true);
    			this.terminate();
    			_strTempPassword = null;
    		}
			else if (_eSendingStep == DownloadCmd.DATA_FILE_LIST || _eSendingStep == DownloadCmd.DATA_ALM_FILE_LIST)
    		{
    			Log.e("DownloadManager::ReceiveFrames", "Not exist files for downloading");
    			IMAppManager.ShowMessage(R.string.nothing_to_download, "", false);
    			this.terminate();
    		}
		}
		return -1;
	}
	
	/** A project name that would lead outside the project root is refused, as a download stores files under it. */
	private int RejectProjectName(){
		// terminate has already cleared _isRun, so the -1 returned here ends the session instead
		// of causing a retry.
		Log.e("DownloadManager::ReceiveFrames", "Invalid project name");
		IMAppManager.ShowMessage(R.string.invalid_project_name, "", true);
		this.terminate();
		return -1;
	}
	
	/**
	 * The file currently being requested; set in MakeSendFrame. While it is non-null, run treats
	 * the retry limit as a transfer failure.
	 */
	private IMFileInfo _fileInfo;
	
    /**
     * Ignores a chunk when no file is selected or when the total differs from the file's expected
     * count. A chunk whose 1016 bytes equal the last accepted chunk is dropped, whatever its
     * sequence number.
     */
    private void AddFileData(long nTotalCnt, long nSequenceNo, byte[] byFileData)
    {
    	if(this._fileInfo == null){
    		return;
    	}
    	if(this._fileInfo.GetTotalCnt() != nTotalCnt)
    	{
    		Log.e("File", "Sequence Cnt Mismatch");
    		return;
    	}
    	// 이전 데이터와 동일하면 버림
    	if(previousFrame != null){
        	Boolean changeFrame = false;
	    	for(int i=0;i<byFileData.length;i++){
	    		if(previousFrame[i] != byFileData[i]){
	    			changeFrame = true;
	    		}
	    	}
	    	if(!changeFrame){
	    		return;
	    	}
    	}
    	// When the file's AddFileData returns bytes, their first 1016 become the new
    	// previousFrame.
    	byte[] newData = this._fileInfo.AddFileData(nTotalCnt, nSequenceNo, byFileData);
    	if(newData != null){
    		previousFrame = new byte[_DATA_FILE_DATA_FRAME_SIZE];
    		System.arraycopy(newData, 0, previousFrame, 0, previousFrame.length);
    	}
    	// A finished file is written to disk. In ALARM_DETAIL mode it is also read through
    	// IMAlarmHistoryManager, the UI is told only if that read succeeds, and the session ends.
    	// In other modes the UI gets DOWNLOADING and the next turn picks the next file.
    	if(this._fileInfo.GetFileState() == FileState.SUCCEED_DOWNLOADING){
    		Log.d("IMDownloadManager::AddFileData", "Complete");
    		writeDataFiles(this._fileInfo);
    		if (_commMode == CommMode.ALARM_DETAIL)
    		{
    			// 필요하면 파일을 Open하여 앱에서 쓸수 있도록 하는 부분
    			if (IMAlarmHistoryManager.GetInstance().ReadFile(_fileInfo))
    			{
    				Bundle bundle = new Bundle();
        			bundle.putInt("Type", IMAppManager.MessageType.COMPLETE_DOWNLOAD.value());
                	
                	Message msg = Message.obtain();
                    msg.setData(bundle);
                    IMAppManager._HANDLER.sendMessage(msg);
    			}
                this._fileInfo = null;
    			this.terminate();
    		}
    		else
    		{
    			Bundle bundle = new Bundle();
				bundle.putInt("Type", IMAppManager.MessageType.DOWNLOADING.value());
	        	
	        	Message msg = Message.obtain();
	            msg.setData(bundle);
	            IMAppManager._HANDLER.sendMessage(msg);
    		}
    	}
    }
    
    /**
     * The current step; ReceiveFrames also uses it to tell what an error reply refers to.
     */
    private DownloadCmd _eSendingStep;
    /**
     * Counts failures in a row; any handled reply resets it to 0.
     */
    private int _nRetryCnt;
    /**
     * -1 until the first list reply; after that, the number of list frames.
     */
    private int _nTotalFrameCnt;
    private int _nSequenceNo;
    private CommMode _commMode;
    private String _strTempPassword;
    
    /**
     * Builds a fresh 1024-byte frame with the two header bytes, the step's command byte and its
     * payload, leaving the rest zero; run fills in the checksum byte.
     */
    private Boolean MakeSendFrame(){
    	Boolean bResult = true;
    	
		{
			_sndBuffer = new byte[_TOTAL_FRAME_SIZE];
			_sndBuffer[_OFFSET_HDR1] = 0x21;
			_sndBuffer[_OFFSET_HDR2] = 0x22;
		}
    	
    	switch(_eSendingStep){
	    	case DATA_PING:
	    		// The ping payload is the device ID converted to EUC-KR, starting at offset 3.
	    		byte[] bDeviceID = IMCommData.UTF8toEUCKR(IMServerListActivity.GetDeviceID());
				_sndBuffer[_OFFSET_CMD] = (byte)DownloadCmd.DATA_PING.value();
				System.arraycopy(bDeviceID, 0, _sndBuffer, _OFFSET_DATA, bDeviceID.length);
				IMAppManager.ShowMessage(R.string.try_connect_server, "", false);
	    		break;
	    	case DATA_LOGIN:
	    	{
	    		// The login payload is the ID bytes, a comma, the encoded password bytes and
	    		// another comma. For example, the ID "op" gives 'o','p',',' followed by the
	    		// encoded bytes and ','.
	    		byte[] bID = IMCommData.UTF8toEUCKR(this._netConf.getID());
	    		byte[] bPassword = IMCommData.UTF8toEUCKR(this._netConf.getPassword());
	    		
				_sndBuffer[_OFFSET_CMD] = (byte)DownloadCmd.DATA_LOGIN.value();
				
				int i=0;
				
				byte[] encodedMsg;
				
				// When the configured password is empty, the temporary password set by
				// SetTempPassword is used; the password then goes through HashingFrame with a
				// fixed key.
				if(bPassword == null || bPassword.length <= 0)
					bPassword = IMCommData.UTF8toEUCKR(this._strTempPassword);
				
				// 로그인 암호화에 고정키 사용함. 
				encodedMsg = IMCommData.HashingFrame(bPassword, "YOUR_LOGIN_KEY".getBytes());
				
				for(i=0;i<bID.length;i++){
					_sndBuffer[i+_OFFSET_DATA] = bID[i];
				}
				_sndBuffer[i+_OFFSET_DATA] = ',';
				i++;
				for(int j=0;j<encodedMsg.length;i++,j++){
					_sndBuffer[i+_OFFSET_DATA] = encodedMsg[j];
				}
				_sndBuffer[i+_OFFSET_DATA] = ',';
	    		break;
	    	}
	    	case DATA_FILE_LIST:
	    		_sndBuffer[_OFFSET_CMD] = (byte)DownloadCmd.DATA_FILE_LIST.value();
	    		
				IMAppManager.ShowMessage(R.string.read_file_list, "", false);
	    		
	    		// The first list request sends 0,0; later requests repeat the total and the next
	    		// sequence number, each cut to one byte.
	    		if(_nTotalFrameCnt == -1){
	    			_sndBuffer[_OFFSET_DATA+0] = 0x00;
	    			_sndBuffer[_OFFSET_DATA+1] = 0x00;
	    		}else{
	    			_sndBuffer[_OFFSET_DATA+0] = (byte)_nTotalFrameCnt;
	    			_sndBuffer[_OFFSET_DATA+1] = (byte)_nSequenceNo;
	    		}
	    		break;
			case DATA_ALM_FILE_LIST:
	    		_sndBuffer[_OFFSET_CMD] = (byte)DownloadCmd.DATA_ALM_FILE_LIST.value();
	    		
	    		if(_nTotalFrameCnt == -1){
	    			_sndBuffer[_OFFSET_DATA+0] = 0x00;
	    			_sndBuffer[_OFFSET_DATA+1] = 0x00;
	    		}else{
	    			_sndBuffer[_OFFSET_DATA+0] = (byte)_nTotalFrameCnt;
	    			_sndBuffer[_OFFSET_DATA+1] = (byte)_nSequenceNo;
	    		}
	    		break;
	    	case DATA_FILE:
	    		_sndBuffer[_OFFSET_CMD] = (byte)DownloadCmd.DATA_FILE.value();
	    		
	    		IMFileInfo shouldDownloadFile = null;
	    		// Picks the first NEED_DOWNLOADING entry in list order.
	    		for(int i=0;i<this._fileListsInFiles.size();i++){
	    			IMFileInfo tmpFileInfo = this._fileListsInFiles.get(i);

	    			if(tmpFileInfo.GetFileState() == FileState.NEED_DOWNLOADING){
	    				shouldDownloadFile = tmpFileInfo;
	    				break;
	    			}
	    		}
	    		// With nothing left to fetch, it saves the info XML, sends the completion message
	    		// with the project name and ends the session.
	    		if(shouldDownloadFile == null){
	    			String path = IMServerListActivity.GetPrjRootDir() + _netConf.getProjectName() + "/";
	    			Log.i("Download", "All Files were downloaded");
	    			if(!writeFileInfo(path, _INFO_FILE_NAME)){
		    			Log.e("Write File", "Error");
		    		}
                	IMAppManager.ShowMessage(R.string.complete_downloading, "", true);
                	
                	Bundle bundle = new Bundle();
                	bundle.putInt("Type", IMAppManager.MessageType.COMPLETE_DOWNLOAD.value());
                	bundle.putString("ProjectName", _netConf.getProjectName());
                	
                	Message msg = Message.obtain();
                    msg.setData(bundle);
                    IMAppManager._HANDLER.sendMessage(msg);
                    this.terminate();
                    Log.i("DownloadManager::run", "Finish!");
	    			break;
	    		}
	    		this._fileInfo = shouldDownloadFile;
	    		
				// The buffer is allocated only when the file is first picked, so on a retry the
				// chunks already received are kept. GetSequenceNoShouldTransited gives the next
				// chunk to ask for.
				if(this._fileInfo.GetFileData() == null){
					this._fileInfo.InitBuffer();
				}
				
				int nTotalCnt = this._fileInfo.GetTotalCnt();
				int nSequenceNo = this._fileInfo.GetSequenceNoShouldTransited();
				
				// The request payload is "NAME,total,seq," in EUC-KR, for example
				// "LOGO.JPG,12,3,".
				String sndStr = 
						String.format("%s,%d,%d,", _fileInfo.GetFileName(), nTotalCnt, nSequenceNo);
				
				String strTmp = String.format("----\r\n%s(%d/%d)", _fileInfo.GetFileName(), nSequenceNo, nTotalCnt);
				byte[] byFileNameData = IMCommData.UTF8toEUCKR(sndStr);
				System.arraycopy(byFileNameData, 0, _sndBuffer, _OFFSET_DATA, byFileNameData.length);
				
				IMAppManager.ShowMessage(R.string.start_file_downloading, strTmp, false);
	    		break;
	    	case DATA_ALM_FILE:
	    		_sndBuffer[_OFFSET_CMD] = (byte)DownloadCmd.DATA_ALM_FILE.value();
	    		
	    		// The file comes from the name selected in IMAlarmHistoryDetailActivity and is
	    		// looked up in the date group given by its first eight characters; with no
	    		// matching file the session ends and false is returned.
	    		String strTmpName = IMAlarmHistoryDetailActivity._strSelectedFileName;
	    		if ((strTmpName != null) && (strTmpName.length() > 0))
	    		{
	    			IMFileInfo oFileInfo = null;
	    			Vector<IMAlarmDateGroup> oAlarmGroupList = IMAlarmHistoryManager.GetInstance().GetAlarmGroupList();
	    			String strTmpDate = strTmpName.substring(0, 8);
	    			IMAlarmDateGroup oAlarmGroup = null;
	    			
	    			if ((oAlarmGroupList != null) && (oAlarmGroupList.size() > 0))
	    			{
	    				Iterator<IMAlarmDateGroup> itr;
	    				itr = oAlarmGroupList.iterator();
	    				
	    				while (itr.hasNext())
	    				{
	    					IMAlarmDateGroup tmpGroup = itr.next();
	    					
	    					if (tmpGroup.GetDate().equalsIgnoreCase(strTmpDate))
	    					{
	    						oAlarmGroup = tmpGroup;
	    						break;
	    					}
	    				}
	    				
	    				if (oAlarmGroup != null)
	    				{
	    					int nFileListCnt = oAlarmGroup.GetFileListCnt();
	    					
	    					for (int i = 0; i < nFileListCnt; i++)
	    					{
	    						IMFileInfo oFile = oAlarmGroup.GetFileList(i);
	    						
	    						if (oFile.GetFileName().equalsIgnoreCase(strTmpName))
	    						{
	    							oFileInfo = oFile;
	    							break;
	    						}	    						
	    					}	    					
	    				}	    				
	    			}
	    			
	    			if (oFileInfo == null)
	    			{
	    				this.terminate();
	    				return false;
	    			}	    			

	    			this._fileInfo = oFileInfo;
		    		
					if(this._fileInfo.GetFileData() == null){
						this._fileInfo.InitBuffer();
					}
					
					int nTmpTotalCnt = this._fileInfo.GetTotalCnt();
					int nTmpSequenceNo = this._fileInfo.GetSequenceNoShouldTransited();
					
					String sndTmpStr = 
							String.format("%s,%d,%d,", _fileInfo.GetFileName(), nTmpTotalCnt, nTmpSequenceNo);
					
					byte[] byTmpFileNameData = IMCommData.UTF8toEUCKR(sndTmpStr);
					System.arraycopy(byTmpFileNameData, 0, _sndBuffer, _OFFSET_DATA, byTmpFileNameData.length);
	    		}
	    		else
	    		{
	    			this.terminate();
	    		}
				
	    		break;
	    	// Reached for any step not handled above; the step goes back to ping and nothing is
	    	// sent this turn.
	    	default:
	    		_eSendingStep = DownloadCmd.DATA_PING;
	    		bResult = false;
	    		break;
    	}
    	
    	return bResult;
    }    
	
	/**
	 * Must be set before run. It supplies the address, port offset, ID, password and project name,
	 * and the login reply overwrites the project name.
	 */
	private IMNetConf _netConf;
	public void SetNetConf(IMNetConf netConf){
		this._netConf = netConf;
	}
}
