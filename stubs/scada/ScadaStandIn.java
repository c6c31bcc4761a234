package scada;

import com.galrevel.cimon.classes.IMCommData;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN, not the real product: a plain SCADA server stand-in that lets the app's code run here.
 * The real server commands plant devices and can't be had; this one only answers the app's UDP
 * frames (see ../shared/PROTOCOL.md) from a data folder:
 * <ul>
 * <li>users.txt: one user a line, ID,PASSWORD,PROJECT,LEVEL,STARTPAGE</li>
 * <li>tags.txt: the tags and their starting values, NAME=VALUE a line</li>
 * <li>project/: the project files it lists and serves; alarm/: alarm files named YYYYMMDDHH</li>
 * </ul>
 * Registration (PING) on UDP 5300, downloads and live values on UDP 5400+N. Frames are hashed with
 * the app's own IMCommData. Start: ScadaStandIn DATA_FOLDER [ADDRESS [N]], 127.0.0.1 and 0 by default.
 */
public class ScadaStandIn {
	public static final int REGIST_PORT = 5300;
	public static final int BASE_PORT = 5400;
	static final int FRAME = 1024;
	static final int LIST_CHUNK = 1018;
	static final int FILE_CHUNK = 1016;
	static final Charset EUC_KR = Charset.forName("EUC-KR");
	static final byte[] LOGIN_KEY = "YOUR_LOGIN_KEY".getBytes();

	private final File _data;
	private final Set<String> _devices = new HashSet<String>();
	private final Map<String, String> _tags = new HashMap<String, String>();
	private final Map<SocketAddress, List<String>> _sessions = new HashMap<SocketAddress, List<String>>();
	private final List<DatagramSocket> _sockets = new ArrayList<DatagramSocket>();

	public ScadaStandIn(File dataFolder) throws IOException {
		_data = dataFolder;
		for (String line : Files.readAllLines(new File(dataFolder, "tags.txt").toPath())) {
			int eq = line.indexOf('=');
			if (eq > 0)
				_tags.put(line.substring(0, eq).trim().toUpperCase(), line.substring(eq + 1).trim());
		}
	}

	public static void main(String[] args) throws Exception {
		ScadaStandIn server = new ScadaStandIn(new File(args.length > 0 ? args[0] : "stubs/data"));
		int portOffset = args.length > 2 ? Integer.parseInt(args[2]) : 0;
		server.Start(args.length > 1 ? args[1] : "127.0.0.1", portOffset);
		System.out.println("SCADA stand-in listening on UDP " + REGIST_PORT + " and " + (BASE_PORT + portOffset));
		Thread.currentThread().join();
	}

	/** Listens on the address's registration port and on 5400+N, each on a thread of its own. */
	public void Start(String address, int portOffset) throws IOException {
		Listen(new InetSocketAddress(InetAddress.getByName(address), REGIST_PORT), true);
		Listen(new InetSocketAddress(InetAddress.getByName(address), BASE_PORT + portOffset), false);
	}

	public void Stop() {
		for (DatagramSocket socket : _sockets)
			socket.close();
	}

	public synchronized String GetTagValue(String name) {
		return _tags.get(name.toUpperCase());
	}

	public synchronized void SetTagValue(String name, String value) {
		_tags.put(name.toUpperCase(), value);
	}

	private void Listen(InetSocketAddress address, final boolean regist) throws IOException {
		final DatagramSocket socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(address);
		_sockets.add(socket);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[FRAME];
				while (!socket.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, FRAME);
						socket.receive(packet);
						byte[] reply = Answer(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress(), regist);
						if (reply != null)
							socket.send(new DatagramPacket(reply, FRAME, packet.getSocketAddress()));
					} catch (IOException e) {
						// closed by Stop
					}
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** The reply frame for one request frame, or null for none (a bad frame, or BYE). */
	synchronized byte[] Answer(byte[] frame, SocketAddress from, boolean regist) throws IOException {
		if (frame.length != FRAME || frame[FRAME - 1] != Sum(frame))
			return null;
		if (regist) {
			// registration frames are not hashed
			_devices.add(Text(frame, 3));
			byte[] reply = new byte[FRAME];
			reply[0] = 0x21;
			reply[1] = 0x22;
			reply[3] = 7;
			reply[FRAME - 1] = Sum(reply);
			return reply;
		}
		byte[] request = IMCommData.HashingFrame(frame, IMCommData._KEYTBL);
		byte[] reply = (request[0] == 0x21 && request[1] == 0x22) ? Download(request) : Fep(request, from);
		if (reply == null)
			return null;
		reply = IMCommData.HashingFrame(reply, IMCommData._KEYTBL);
		reply[FRAME - 1] = Sum(reply);
		return reply;
	}

	// Download manager: byte 0 = 0x21, byte 1 = 0x22, byte 2 = command, data from byte 3
	private byte[] Download(byte[] request) throws IOException {
		byte[] reply = new byte[FRAME];
		reply[0] = 0x21;
		reply[1] = 0x22;
		reply[2] = request[2];
		switch (request[2]) {
		case 0: // PING
			if (!_devices.contains(Text(request, 3)))
				return Error(reply);
			reply[3] = 7;
			return reply;
		case 1: { // LOGIN: ID ',' hashed password ','
			String[] user = User(request);
			if (user == null)
				return Error(reply);
			// each field ends with ',', as in the app's LOGIN frame, so that an empty start page stays a field of its own
			Put(reply, 3, (user[2] + "," + user[3] + "," + (user.length > 4 ? user[4] : "") + ",").getBytes(EUC_KR));
			return reply;
		}
		case 2: // FILE_LIST
		case 5: { // ALM_FILE_LIST
			boolean alarm = request[2] == 5;
			File[] files = Files(alarm);
			if (files.length == 0)
				return Error(reply);
			byte[] blob = FileList(files, alarm);
			int total = (blob.length + LIST_CHUNK - 1) / LIST_CHUNK;
			int sequence = request[4] & 0xFF;
			reply[3] = (byte) total;
			reply[4] = (byte) sequence;
			if (sequence < total)
				System.arraycopy(blob, sequence * LIST_CHUNK, reply, 5, Math.min(LIST_CHUNK, blob.length - sequence * LIST_CHUNK));
			return reply;
		}
		case 3: // FILE: NAME,TOTAL,SEQ,
		case 6: { // ALM_FILE
			String[] fields = Text(request, 3).split(",");
			File file = Find(Files(request[2] == 6), fields[0]);
			if (file == null || fields.length < 3)
				return null; // no such file: no reply
			byte[] content = Files.readAllBytes(file.toPath());
			int packets = (content.length + FILE_CHUNK - 1) / FILE_CHUNK;
			int sequence = Integer.parseInt(fields[2].trim());
			reply[3] = (byte) packets;
			reply[4] = (byte) (packets >> 8);
			reply[5] = (byte) sequence;
			reply[6] = (byte) (sequence >> 8);
			if (sequence >= 0 && sequence < packets)
				System.arraycopy(content, sequence * FILE_CHUNK, reply, 7, Math.min(FILE_CHUNK, content.length - sequence * FILE_CHUNK));
			return reply;
		}
		default:
			return Error(reply);
		}
	}

	private static byte[] Error(byte[] reply) {
		reply[2] = 4;
		return reply;
	}

	/** The users.txt line whose ID and password match the LOGIN frame, or null. */
	private String[] User(byte[] request) throws IOException {
		int end = 3;
		while (end < FRAME - 1 && request[end] != 0)
			end++;
		int firstComma = 3;
		while (firstComma < end && request[firstComma] != ',')
			firstComma++;
		int lastComma = end - 1;
		if (firstComma >= lastComma || request[lastComma] != ',')
			return null;
		String id = new String(request, 3, firstComma - 3, EUC_KR);
		byte[] password = Arrays.copyOfRange(request, firstComma + 1, lastComma);
		for (String line : Files.readAllLines(new File(_data, "users.txt").toPath())) {
			String[] user = line.split(",", -1);
			if (user.length >= 4 && user[0].equals(id)
					&& Arrays.equals(IMCommData.HashingFrame(user[1].getBytes(EUC_KR), LOGIN_KEY), password))
				return user;
		}
		return null;
	}

	private File[] Files(boolean alarm) {
		File[] files = new File(_data, alarm ? "alarm" : "project").listFiles(File::isFile);
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static File Find(File[] files, String name) {
		for (File file : files)
			if (file.getName().equalsIgnoreCase(name.trim()))
				return file;
		return null;
	}

	/** u16 LE count; per file u32 LE size (and, for project files, YY MM DD hh mm ss); names joined by ',', NUL-ended. */
	private static byte[] FileList(File[] files, boolean alarm) {
		byte[] names = String.join(",", Arrays.stream(files).map(File::getName).toArray(String[]::new)).getBytes(EUC_KR);
		int entry = alarm ? 4 : 10;
		byte[] blob = new byte[2 + files.length * entry + names.length + 1];
		blob[0] = (byte) files.length;
		blob[1] = (byte) (files.length >> 8);
		int pos = 2;
		Calendar time = Calendar.getInstance();
		for (File file : files) {
			long size = file.length();
			for (int i = 0; i < 4; i++)
				blob[pos++] = (byte) (size >> (8 * i));
			if (!alarm) {
				time.setTimeInMillis(file.lastModified());
				blob[pos++] = (byte) (time.get(Calendar.YEAR) % 100);
				blob[pos++] = (byte) (time.get(Calendar.MONTH) + 1);
				blob[pos++] = (byte) time.get(Calendar.DAY_OF_MONTH);
				blob[pos++] = (byte) time.get(Calendar.HOUR_OF_DAY);
				blob[pos++] = (byte) time.get(Calendar.MINUTE);
				blob[pos++] = (byte) time.get(Calendar.SECOND);
			}
		}
		System.arraycopy(names, 0, blob, pos, names.length);
		return blob;
	}

	// Live values: byte 0 = command, byte 1 = flag, data bytes 2..1022
	private byte[] Fep(byte[] request, SocketAddress from) {
		byte[] reply = new byte[FRAME];
		reply[0] = request[0];
		switch (request[0]) {
		case 3: // PING
			_sessions.put(from, new ArrayList<String>());
			return reply;
		case 1: { // REG: names joined by 0x01; flag 0x02 starts a registration
			List<String> names = _sessions.get(from);
			if (names == null || (request[1] & 0x02) != 0)
				_sessions.put(from, names = new ArrayList<String>());
			List<String> unknown = new ArrayList<String>();
			for (String name : Text(request, 2).split("\u0001")) {
				names.add(name.toUpperCase());
				if (!_tags.containsKey(name.toUpperCase()))
					unknown.add(name);
			}
			Put(reply, 2, String.join("\u0001", unknown).getBytes(EUC_KR));
			return reply;
		}
		case 2: // READ
		case 6: { // NAK: a READ again
			reply[0] = 2;
			List<String> names = _sessions.get(from);
			StringBuilder values = new StringBuilder();
			for (int i = 0; names != null && i < names.size(); i++) {
				String value = _tags.get(names.get(i));
				String entry = i + "=" + value;
				if (value == null || values.length() + entry.length() + 1 >= FRAME - 3)
					continue;
				values.append(values.length() > 0 ? "\u0001" : "").append(entry);
			}
			Put(reply, 2, values.toString().getBytes(EUC_KR));
			return reply;
		}
		case 0: { // WRITE: FULLNAME=VALUE
			String[] write = Text(request, 2).split("=", 2);
			if (write.length == 2 && _tags.containsKey(write[0].toUpperCase()))
				_tags.put(write[0].toUpperCase(), write[1]);
			else
				Put(reply, 2, write[0].getBytes(EUC_KR));
			return reply;
		}
		case 7: // BYE
			_sessions.remove(from);
			return null;
		default:
			return null;
		}
	}

	/** The NUL-ended EUC-KR text of a frame from an offset. */
	private static String Text(byte[] frame, int from) {
		int end = from;
		while (end < FRAME - 1 && frame[end] != 0)
			end++;
		return new String(frame, from, end - from, EUC_KR);
	}

	private static void Put(byte[] frame, int at, byte[] data) {
		System.arraycopy(data, 0, frame, at, Math.min(data.length, FRAME - 2 - at));
	}

	private static byte Sum(byte[] frame) {
		byte sum = 0;
		for (int i = 0; i < FRAME - 1; i++)
			sum += frame[i];
		return sum;
	}
}
