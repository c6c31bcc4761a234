/*
 * A singleton Runnable that polls a server over UDP with fixed 1024-byte frames. On each round it
 * builds a frame for the current step, passes it through IMCommData.HashingFrame with the key
 * table, stores a checksum in the last byte, sends it, and waits up to three seconds for a reply
 * that CheckFrames and ReceiveFrames validate and act on. _eSendingStep is the state shared by the
 * two sides: MakeSendFrame reads it (and sometimes changes it), and ReceiveFrames moves it along
 * PING, REG (possibly over several frames), READ, WRITE and BYE. SetNetConf must be called before
 * run, because run reads the address, port and period from it.
 */
package com.galrevel.cimon.singleton;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.galrevel.cimon.R;
import com.galrevel.cimon.activity.IMServerListActivity;
import com.galrevel.cimon.classes.IMCommData;
import com.galrevel.cimon.classes.IMNetConf;
import com.galrevel.cimon.classes.nodes.IMNodeTag;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.StringTokenizer;

public class IMFepManager implements Runnable {
	/**
	 * Each code is written into byte 0 of an outgoing frame, and ReceiveFrames branches on byte 0
	 * of the reply; the value 4 has no constant.
	 */
	public enum FepCmd {
		DATA_WRITE(0),	
		DATA_REG(1),	
		DATA_READ(2),	
		DATA_PING(3),	
		DATA_ACK(5),	
		DATA_NAK(6),	
		DATA_BYE(7),	
		DATA_SEQ_REG(8);
		
		private final int value;
		FepCmd(int value) { this.value = value; }
		public int value() { return value; }
	};

	/**
	 * Frame layout: byte 0 is the command, byte 1 the flags, bytes 2 to 1022 the data (1024 − 3 =
	 * 1021 bytes), and byte 1023 the checksum.
	 */
	public static final int _totalFrameSize	= 1024;
	public static final int _dataFrameSize	= 1021;

	public static final int _offsetCMD		= 0;
	public static final int _offsetFlag		= 1;
	public static final int _offsetData		= 2;
	public static final int _offsetChecksum	= 1023;

	/**
	 * When the retry count goes above 5, run gives up with a time-out; in manual start mode, more
	 * than 15 successful exchanges force a BYE.
	 */
	public static final int _totalReadCnt	= 15;
	public static final int _totalRetryCnt	= 5;
	
	private static	IMFepManager	_instance			= null;
	private			byte[]			_sndBuffer			= null;

	/**
	 * This is volatile so that terminate, called from another thread, stops the loop after its
	 * current sleep.
	 */
	private volatile	Boolean			_isRun				= false;
	
	/**
	 * This is the step the next frame is built for. It is public, so code outside this class can
	 * also set it.
	 */
	public 			FepCmd			_eSendingStep		= null;
	/**
	 * This is the index of the first tag not yet sent in REG; 0 means that registration starts
	 * from the first tag or has finished.
	 */
	private 		int				_nRegTagStartIndex	= 0;
	private 		int				_nRetryCnt			= 0;
	private 		int				_nReadCnt			= 0;
	
	private 		IMNetConf		_netConf			= null;
	
	public static  IMFepManager GetInstance(){
		if ( _instance == null ) {
			synchronized ( IMFepManager.class) {
				if ( _instance == null )
					_instance = new IMFepManager();
			}
		}
		
		return _instance;
	}
	
	private IMFepManager() {
		InitFlags();
	}
	
	/**
	 * Resetting the step to PING means the next run, or the next round after an error, connects
	 * again from the start.
	 */
	private void InitFlags() {
		_nRetryCnt			= 0;
		_nReadCnt			= 0;
		_eSendingStep		= FepCmd.DATA_PING;
		_nRegTagStartIndex	= 0;
	}
	
	/**
	 * This also runs inside run itself, on a time-out or after BYE, so the loop ends and the step
	 * returns to PING.
	 */
	public void terminate() {
		if ( _isRun != null && _isRun == true)
			_isRun = false;
		
		InitFlags();
	}
	
	@Override
	public synchronized void run() {
		DatagramSocket	sndSocket	= null;
		
		InitFlags();
		_isRun = true;
		
		while ( _isRun ) {
			try {
				// The count reaches 6 only after six failed rounds in a row. The continue still
				// passes through the finally sleep, and then the loop ends because terminate
				// cleared _isRun.
				if ( _nRetryCnt > _totalRetryCnt ) {
					IMAppManager.ShowMessage(R.string.time_out, "", true);
					terminate();
					
					Log.e("FepManager::MakeSendFrame", "Retry Cnt Over");
					continue;
				}

				// The counter is not reset. BYE is sent this round, and the BYE branch below then
				// ends the loop.
				if ( _nReadCnt > _totalReadCnt ) {
					IMAppManager.ShowMessage(R.string.stop_monitoring_manual_mode, "", false);
					_eSendingStep	= FepCmd.DATA_BYE;
					
					Log.e("FepManager::MakeSendFrame", "Read Cnt Over");
				}
				
				// A false result (no tags, no pending write, or an unhandled step) means nothing
				// is sent this round; the round only sleeps.
				if ( MakeSendFrame() == true ) {
					InetAddress targetAddress = InetAddress.getByName(_netConf.getAddress());
					
					// The socket is created once and reused. The 3-second timeout makes receive
					// throw, and the catch block counts that as a failed round.
					if ( sndSocket == null ) {
						sndSocket = new DatagramSocket();
						sndSocket.setSoTimeout(3000);
					}

					byte[] PackedBuffer = IMCommData.HashingFrame(_sndBuffer, IMCommData._KEYTBL);
					// The checksum is the sum of bytes 0 to 1022 of the encoded frame, wrapping at
					// 8 bits. For example, 0x80 + 0x90 = 0x110, which is stored as 0x10.
					// CheckFrames checks replies the same way.
					byte chkSum = 0x00;
					
					for ( int i = 0; i < _offsetChecksum; i++ ) {
						chkSum += PackedBuffer[i];
					}

					PackedBuffer[_offsetChecksum] = chkSum;
					
					// The destination port is the configured port plus the IMCommData._SERVERPORT
					// offset.
					DatagramPacket sndPacket = new DatagramPacket(PackedBuffer, PackedBuffer.length, targetAddress, (_netConf.getPort() + IMCommData._SERVERPORT));
					sndSocket.send(sndPacket);

					if ( _eSendingStep != FepCmd.DATA_BYE ) {
						// receive reuses the same packet, so the reply overwrites PackedBuffer.
						sndSocket.receive(sndPacket);
						
						int chkRes = 1;
						byte[] readData = sndPacket.getData();
						if ( readData != null ) {
							 chkRes = CheckFrames(readData);
						}
						
						// On success the retry count is cleared. In manual mode, each success
						// moves closer to the read limit; in other modes the read count stays at
						// 0.
						if ( chkRes == 1 ) {
							_nRetryCnt = 0;

							if ( IMAppManager.GetInstance().GetStartMode() == IMAppManager.StartMode.MANUAL )
								_nReadCnt++;
							else
								_nReadCnt = 0;
						}else{
							_nRetryCnt++;
							Log.e("FepManager::run", "Retry Cnt Increase");
						}
					}else{
						// No reply is awaited after BYE; the loop simply stops.
						terminate();
					}
				}
			}catch(Exception e) {
				Log.e("FepManager::run", "Error", e);
				
				if ( sndSocket != null ) {
					// The flags are reset to PING and the socket is dropped, so the next round
					// reconnects from scratch. The retry count is kept, so the limit is reached.
					int nRetryCnt = _nRetryCnt;
					InitFlags();
					_nRetryCnt = nRetryCnt;
										
					if ( sndSocket.isClosed() == false )
						sndSocket.close();
					
					sndSocket = null;
				}

				// Any exception, including a receive timeout or an address that cannot be
				// resolved, counts as one failed round.
				_nRetryCnt++;
			}finally {
				int tmpPeriod = 1;
				
				try {
					// The period is in seconds and must be between 1 and 60. A value of 0 or 90,
					// for example, falls back to 1 second.
					tmpPeriod = _netConf.getPeriod();
					if (tmpPeriod < 1 || tmpPeriod > 60 )
						tmpPeriod = 1;

					Thread.sleep(tmpPeriod * 1000);				
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		if ( sndSocket != null )
			sndSocket.close();
	}

	/**
	 * A new zero-filled frame is built on each call, so unused bytes are 0. Returns true when the
	 * frame should be sent.
	 */
	private Boolean MakeSendFrame(){
		Boolean			bRes	= true;
		
		_sndBuffer = new byte[_totalFrameSize];
		switch ( _eSendingStep ) {
			case DATA_PING:{
				// PING and BYE frames carry only the device ID, encoded as EUC-KR, starting at the
				// data offset.
				byte[] deviceID = IMCommData.UTF8toEUCKR(IMServerListActivity.GetDeviceID()); 
				
				_sndBuffer[_offsetCMD] = (byte) FepCmd.DATA_PING.value();
				System.arraycopy(deviceID, 0, _sndBuffer, _offsetData, deviceID.length);
				
				IMAppManager.ShowMessage(R.string.try_connect_server, "", false);
			}break;
			case DATA_BYE:{
				byte[] deviceID = IMCommData.UTF8toEUCKR(IMServerListActivity.GetDeviceID()); 
				
				_sndBuffer[_offsetCMD] = (byte) FepCmd.DATA_BYE.value();
				System.arraycopy(deviceID, 0, _sndBuffer, _offsetData, deviceID.length);
			}break;
			case DATA_REG:{
				// do/while(false) lets the no-tags case break out with bRes set to false.
				do {
					IMAppManager.ShowMessage(R.string.regist_tags, "", false);

					IMTagManager tagManager = IMTagManager.GetInstance();

					tagManager.ReadyForComm(_netConf.getUseTagListMode());
					_sndBuffer[_offsetCMD] = (byte) FepCmd.DATA_REG.value();
					int totalTagCnt = tagManager.GetTagsCnt();

					if ( totalTagCnt <= 0 ) {
						Bundle bundle = new Bundle();
						bundle.putInt("Type", IMAppManager.MessageType.HIDE_MESSAGE.value());
						
						Message message = Message.obtain();
						message.setData(bundle);
						IMAppManager._HANDLER.sendMessage(message);

						terminate();

						bRes = false;
						break;
					}
			
					IMNodeTag tagObject = null;
					int startIdx = _nRegTagStartIndex;
			
					// Flag 0x02 marks the first REG frame of a registration pass; frames that
					// continue a pass carry 0x00.
					if ( startIdx == 0 ) { 
						_sndBuffer[_offsetFlag] = (byte) 0x02;
					}else{
						_sndBuffer[_offsetFlag] = 0x00;
					}
			
					int CurPos = _offsetData;
					int CurTagsLength = 0;
					int i;
					// Tag names are packed with 0x01 after each name and 0x00 after the last tag.
					// For example, tags "A" and "BC" fill bytes 2 to 6 as 'A', 0x01, 'B', 'C',
					// 0x00.
					for ( i = startIdx; i < totalTagCnt; i++ ) {
						tagObject = tagManager.GetTag(i);
						byte[] convByte = IMCommData.UTF8toEUCKR(tagObject.GetTagFullName());
						
						CurTagsLength = 0;
						if ( convByte != null ) {
							CurTagsLength = convByte.length;
						}else{
							CurTagsLength = 0;
							Log.e("IMFepManager::MakeSendFrame", "Can't convert tag's name to bytes");
						}

						if ( (CurPos + CurTagsLength) < _dataFrameSize ) {
							System.arraycopy(convByte, 0, _sndBuffer, CurPos, CurTagsLength);
							
							if ( i == (totalTagCnt - 1 ) )//Tag의 마지막 인덱스의 경우 
								_sndBuffer[CurPos + CurTagsLength] = 0x00;
							else//중간 값일 경우
								_sndBuffer[CurPos + CurTagsLength] = 0x01;
									
							CurPos += CurTagsLength + 1;//1--> 등록 구분자를 추가하는 위치를 나타냄
						}else{
							// When a name does not fit, this index is saved so the next REG frame
							// resumes there, and the separator just written is changed to 0x00 so
							// this frame ends at that point.
							_nRegTagStartIndex = i;
							if ( (CurPos - 1) >= _offsetData )
								_sndBuffer[CurPos - 1] = 0x00;
							break;
						}
					}
			
					// All remaining tags fit into this frame
					if ( i == totalTagCnt ) { 
						_nRegTagStartIndex = 0;
					}
				}while (false);
			}break;
			case DATA_READ:{
				// While the round is being retried, a NAK code is sent in place of READ.
				// ReceiveFrames still expects a READ reply.
				if ( _nRetryCnt != 0 ) {
					Log.i("IMFepManager::MakeSendFrame", "Retire Read Code(NAK) Sending to read");
					_sndBuffer[_offsetCMD] = (byte) FepCmd.DATA_NAK.value();
				}else{
					_sndBuffer[_offsetCMD] = (byte) FepCmd.DATA_READ.value();
				}
			}break;
			case DATA_WRITE:{
				// Only the first tag with a pending value is sent, as name '=' value 0x00. If no
				// tag has a pending value, the step falls back to READ and nothing is sent this
				// round.
				Boolean Found = false;
				IMTagManager tagManager	= IMTagManager.GetInstance();
				int	totalTagCnt = tagManager.GetTagsCnt();
				
				if ( totalTagCnt > 0 ) {
					_sndBuffer[_offsetCMD] = (byte) FepCmd.DATA_WRITE.value();

					for ( int i = 0; i < totalTagCnt; i++ ) {
						IMNodeTag nodeTag = tagManager.GetTag(i);
						String		  tagValue		= nodeTag.GetTagValue();
						byte[]		  convByte		= null;
						
						if ( tagValue == null )
							continue;
						
						convByte = IMCommData.UTF8toEUCKR(nodeTag.GetTagFullName());
						int CurPos = _offsetData;
						int CurTagNameLength = 0, CurTagValueLength = 0;

						if ( convByte != null )
							CurTagNameLength = convByte.length;
					
						System.arraycopy(convByte, 0, _sndBuffer, CurPos, CurTagNameLength);
						_sndBuffer[CurPos + CurTagNameLength] = (byte) '='; //('=')
						CurPos += CurTagNameLength + 1;
		
						convByte = IMCommData.UTF8toEUCKR(tagValue);
						if ( convByte != null )
							CurTagValueLength = convByte.length;
						else
							Log.e("IMFepManager::MakeSendFrame", "Invalid Tag Value");
						
						System.arraycopy(convByte, 0, _sndBuffer, CurPos, CurTagValueLength);
						_sndBuffer[CurPos + CurTagValueLength] = 0x00;
		
						Found = true;
						break;
					}
				}
				
				if ( Found == false ) {
					_eSendingStep	= FepCmd.DATA_READ;
					bRes = false;
				}
			}break;
			// ACK, NAK and SEQ_REG are never built as outgoing frames; the step is reset to PING.
			default:{
				bRes = false;
				_eSendingStep = FepCmd.DATA_PING;
			}break;
		}
		
		return bRes;
	}
	
	/**
	 * Returns 1 only when the checksum over the encoded bytes matches byte 1023 and ReceiveFrames
	 * accepts the frame; otherwise it returns -1, which counts as a retry.
	 */
	private int CheckFrames(byte[] aInFrame) {
		int		bRes = -1;
	
		do {
			if ( aInFrame.length != _totalFrameSize )
				break;

			byte CurChkSum = 0x00;
			for ( int i = 0; i < _offsetChecksum; i++) {
				CurChkSum += aInFrame[i];
			}
		
			if ( CurChkSum != aInFrame[_offsetChecksum] )
				break;

			bRes = ReceiveFrames(aInFrame);
		}while ( false );
		
		return bRes;
	}
	
	private int ReceiveFrames(byte[] aInFrame) {
		int			bRes			= -1;
		Boolean 	isCheckFrames	= false, isBusy = false;
		String			logString		= "----\r\n";
		IMDownloadManager	 downManager = IMDownloadManager.GetInstance();

		// The reply goes through the same HashingFrame call and key table as outgoing frames
		// before any field is read.
		byte[] deHashBuffer = IMCommData.HashingFrame(aInFrame, IMCommData._KEYTBL);
		
		// Flag bit 0x04 means busy, and it is honoured only when the server version is 6 or
		// higher. It counts as success but leaves the step unchanged, so the same request is sent
		// again next period.
		isBusy = (deHashBuffer[_offsetFlag] & 0x04) != 0;
		
		if ( downManager.GetVersionFromServer() >= 6 && isBusy == true ) {
			IMAppManager.ShowMessage(R.string.flag_busy, "", false);
			bRes = 1;
		}
		else if ( deHashBuffer[_offsetCMD] == FepCmd.DATA_PING.value() ) {//최초 서버 접속 후 응답을 확인하는 경우
			if ( _eSendingStep == FepCmd.DATA_PING ) {
				_eSendingStep = FepCmd.DATA_REG;
				bRes = 1;
			}else{
				Log.e("IMFepManager::ReceiveFrames", "Invalid CMd at Ping");
				bRes = -1;
			}
		}else if ( deHashBuffer[_offsetCMD] == FepCmd.DATA_REG.value() ) {//태그등록
			if ( _eSendingStep == FepCmd.DATA_REG ) {
				// A data byte of 0x00 means every tag was registered. Otherwise the data holds the
				// rejected names separated by 0x01; these become commas, the text is cut at the
				// NUL, and each name is upper-cased into logString.
				if ( deHashBuffer[_offsetData] == 0x00 ) {
					isCheckFrames = false;
					Log.e("IMFepManager::ReceiveFrames", "Complete regist all of tags");
				}else{
					Log.e("IMFepManager::ReceiveFrames", "Can't regist something of tags");

					byte[] tagData = new byte[_dataFrameSize];
					
					System.arraycopy(deHashBuffer, _offsetData, tagData, 0, _dataFrameSize);
		
					for ( int i = 0; i < _dataFrameSize; i++ ) {
						if ( tagData[i] == 1 )
							tagData[i] = ',';
					}

					try {
						String targetTags = new String(tagData, "EUC-KR");
				
						for ( int i = 0; i < targetTags.length(); i++ ) {
							if ( targetTags.charAt(i) == '\0' ) {
								targetTags = targetTags.substring(0, i);								
							}
						}

						StringTokenizer st = new StringTokenizer(targetTags, ",");
						while ( st.hasMoreTokens() ) {
							logString += st.nextToken().toUpperCase() + "\r\n";
						}
						Log.e("IMFepManager::ReceiveFrames", logString);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					isCheckFrames = true;
				}

				// A non-zero resume index, set by MakeSendFrame, means names are still unsent, so
				// REG is repeated. Otherwise the step moves to READ, and the UI shows either the
				// rejected names or a request to hide the message.
				if ( _nRegTagStartIndex == 0 ) {
					_eSendingStep = FepCmd.DATA_READ;
					
					if ( isCheckFrames == true ) {
						IMAppManager.ShowMessage(R.string.something_tag_not_registered, logString, true);
					}else{
						Bundle bundle = new Bundle();
						bundle.putInt("Type", IMAppManager.MessageType.HIDE_MESSAGE.value());
						
						Message message = Message.obtain();
						message.setData(bundle);
						IMAppManager._HANDLER.sendMessage(message);
					}
				}else{// 데이터가 최대담김 전송량을 넘을 경우 나머지 데이터를 전송하기 위해 store하는 변수
					_eSendingStep = FepCmd.DATA_REG;
				}
				
				bRes = 1;
			}else{
				Log.e("IMFepManager::ReceiveFrames", "Invalid CMd at Reg");
				bRes = -1;
			}
		}else if ( deHashBuffer[_offsetCMD] == FepCmd.DATA_READ.value() ) {//read
			if ( _eSendingStep == FepCmd.DATA_READ ) {
				// The data holds entries of the form index=value separated by 0x01; an entry
				// without '=' gets an empty value. For example, "3=12", 0x01, "5" updates tag 3 to
				// "12" and tag 5 to "". Any exception, such as an index that is not a number,
				// stops parsing the remaining entries but still returns success.
				if ( deHashBuffer[_offsetData] == 0x00 ) { // Read된 태그가 없을 경우
					bRes = 1;
				}else{
					byte[]	tagData	= new byte[_dataFrameSize];
					
					Log.e("IMFepManager::ReceiveFrames", "Some of tags are notified");
					IMTagManager tagManager = IMTagManager.GetInstance();
		
					System.arraycopy(deHashBuffer, _offsetData, tagData, 0, _dataFrameSize);
		
					for ( int i = 0; i < _dataFrameSize; i++ ) {
						if ( tagData[i] == 1 )
							tagData[i] = ',';
					}

					try {
						String targetTags = new String(tagData, "EUC-KR");
				
						for ( int i = 0; i < targetTags.length(); i++ ) {
							if ( targetTags.charAt(i) == '\0' ) {
								targetTags = targetTags.substring(0, i);								
							}
						}
						StringTokenizer st  = null;
						st = new StringTokenizer(targetTags, ",");
		
						String[]	tmpStrings	= null;
						String		idxString	= null, tagValue = null, tagFullName = null;
						Boolean		isNotified = false;
						int			idx;
		
						while ( st.hasMoreTokens() ) {
							tmpStrings = st.nextToken().split("=");
					
							idxString	= tmpStrings[0];
							tagValue	= "";
					
							if ( tmpStrings.length == 2 ) {
								tagValue = tmpStrings[1];
								
							}
							
							// An index above the tag count is skipped with a log entry.
							if ( tagManager.GetTagsCnt() < (idx = Integer.parseInt(idxString)) ) {
								Log.e("IMFepManager::ReceiveFrames", "tag's index is Overflow"); 
								continue;    
							}
		
							IMNodeTag nodeTag = tagManager.GetTag(idx);
							tagFullName = nodeTag.GetTagFullName();
							tagManager.NotifycationTagValueChanged(tagFullName, tagValue, _netConf.getUseTagListMode(), 0);

							isNotified = true;
						}
						
						// A single TAG_VALUE_NOTIFICATION is posted for the whole frame, not one
						// per tag.
						if ( isNotified == true ) {
							Bundle bundle = new Bundle();
							bundle.putInt("Type", IMAppManager.MessageType.TAG_VALUE_NOTIFICATION.value());
							
							Message message = Message.obtain();
							message.setData(bundle);

							IMAppManager._HANDLER.sendMessage(message);
						}					
					}catch(Exception e) {
						Log.e("IMFepManager::ReceiveFrames", "Exception generate!");
					}

					bRes = 1;
				}
			}else{
				Log.e("IMFepManager::ReceiveFrames", "Invalid CMd at Read");
				bRes = -1;
			}
		}else if ( deHashBuffer[_offsetCMD] == FepCmd.DATA_WRITE.value() ) {//Write
			if ( _eSendingStep == FepCmd.DATA_WRITE ) {
				// Non-zero data lists the tags that failed to write. Each tag matching a listed
				// name, ignoring case, has its pending value cleared.
				if ( deHashBuffer[_offsetData] != 0x00 )//쓰기 실패한 태그가 존재
				{	
					byte[]		tagData = new byte[_dataFrameSize];
		
					System.arraycopy(deHashBuffer, _offsetData, tagData, 0, _dataFrameSize);
		
					for ( int i = 0; i < _dataFrameSize; i++ ) {
						if ( tagData[i] == 1 )
							tagData[i] = ',';
					}
				
					try {
						String targetTags = new String(tagData, "EUC-KR");
				
						for ( int i = 0; i < targetTags.length(); i++ )
						{
							if ( targetTags.charAt(i) == '\0' ) {
								targetTags = targetTags.substring(0, i);								
							}
						}
						StringTokenizer st  = null;
						st = new StringTokenizer(targetTags, ",");
		
						while ( st.hasMoreTokens() ) {
							String targetTag = st.nextToken().toUpperCase();
							logString += targetTag + "\r\n";
		
							IMTagManager tagManager	= IMTagManager.GetInstance();
							IMNodeTag	 nodeTag	= null;
							int totalTagCnt	= tagManager.GetTagsCnt();
							
							for ( int i = 0; i < totalTagCnt; i++ ) {
								nodeTag = tagManager.GetTag(i);
								if ( targetTag.equalsIgnoreCase(nodeTag.GetTagFullName()) != false ) {
									nodeTag.SetTagValue(null);
								}
							}
						}
		
						IMAppManager.ShowMessage(R.string.cannot_write_tag, logString, true);
		
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					logString += " Writing Failed!!!!"; 
					Log.e("IMFepManager::ReceiveFrames", logString);
				}else{
					// Success: every tag that still has a pending value is reported with mode 1
					// and then has its value cleared.
					IMTagManager tagManager = IMTagManager.GetInstance();
					IMNodeTag nodeTag = null;
					int totalTagCnt	= tagManager.GetTagsCnt();
					
					if ( totalTagCnt > 0 ) {
						for ( int i = 0; i < totalTagCnt; i++ ) {
							nodeTag = tagManager.GetTag(i);
							
							String tagValue = nodeTag.GetTagValue();
							if ( tagValue != null ) {
								String tagFullName = nodeTag.GetTagFullName();
								
								tagManager.NotifycationTagValueChanged(tagFullName, tagValue, _netConf.getUseTagListMode(), 1);
								nodeTag.SetTagValue(null);
							}
						}
					}
				}

				bRes = 1;
			}else{
				bRes = -1;
				Log.e("IMFepManager::ReceiveFrames", "Invalid CMd at WRITE");
			}
		}else if ( deHashBuffer[_offsetCMD] == FepCmd.DATA_NAK.value() ) {
			if ( _eSendingStep == FepCmd.DATA_PING ) {
				IMAppManager.ShowMessage(R.string.exceed_user, "", true);
				_eSendingStep = FepCmd.DATA_BYE;
				bRes = 1;
			}else{
				bRes = -1;
			}
		}
		
		return bRes;
	}
	
	/**
	 * Must be called before run, because run reads the address, port and period from this object.
	 */
	public void SetNetConf(IMNetConf change_netConf) {
		_netConf = change_netConf;
	}
}
