/*
 * Wraps one UDP socket that exchanges framed packets of big-endian ints with a server. Outgoing
 * requests are packed into byte arrays and sent as single-fragment packets with an 8-byte header.
 * Incoming fragments are collected per group id until a group is complete, then joined into one
 * int array. sendConnect and then receiveConnectOk must run before any action method, because
 * receiveConnectOk sets m_myWorld and m_id, which every action reads. Each action appends a record
 * to m_myWorld's history, and say and tell share a set that limits how many distinct messages get
 * out until clearTalkedMsgs empties it.
 */
package rescue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

final
class IO implements Constants {
	private InetAddress	m_address;
	private int	m_port;
	private int	m_id;
	private ObjectPool	m_myWorld;
	private DatagramSocket	m_socket;
	/**
	 * Reused for every receive; the socket truncates any datagram longer than 1600 bytes to fit
	 * it.
	 */
	private byte[]	m_buf = new byte[1600];
	/**
	 * Maps a fragment-group id (Integer) to an array of n slots, one decoded int[] per fragment,
	 * filled as fragments arrive.
	 */
	private Hashtable m_ludpTable = new Hashtable();	
	//////////////////////////////////////////////////////
	// for Acknowledge
	private HashSet m_talkedMsgSet = new HashSet();  // Accumulate string of messages that agent have already talked.
	
	Controller controller() { return m_myWorld.m_owner;}
	Scope scope() {return controller().m_scope;}
	
	void clearTalkedMsgs(){
		m_talkedMsgSet.clear();
	}
	
	
	/**
	 * Address and port are only the first destination; receive replaces them once the reply whose
	 * first int is 80 arrives. Failing to open the socket ends the process.
	 */
	IO(InetAddress address, int port) {
		try {
			m_address = address;
			m_port = port;
			m_socket = new DatagramSocket();
		}
		catch(Exception e) {
			System.err.println("--- failed constructing IO object.");
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * With a 150 ms timeout, receive throws InterruptedIOException instead of blocking; 0 restores
	 * blocking forever.
	 */
	void doTimeout() {setSoTimeout(150);}
	void doNotTimeout() {setSoTimeout(0);}
	void setSoTimeout(int msec) {
		try {m_socket.setSoTimeout(msec);}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Header bytes 2-3 hold the group id, 4-5 the fragment index m and 6-7 the fragment count n,
	 * all as signed big-endian shorts, with ints from byte 8 on. Timeouts are rethrown to the
	 * caller; any other failure ends the process.
	 */
	int[] receive() throws InterruptedIOException{
		while( true ) {
			try {
				DatagramPacket pkt = new DatagramPacket(m_buf, m_buf.length);
				m_socket.receive(pkt);
				if( pkt.getLength() < 8 )
					continue;
				// Masking each byte before shifting keeps the low byte from being sign-extended
				// into the high one.
				short nid = (short)(((0xff&m_buf[2])<<8)|0xff&m_buf[3]);
				short m = (short)(((0xff&m_buf[4])<<8)|0xff&m_buf[5]);
				short n = (short)(((0xff&m_buf[6])<<8)|0xff&m_buf[7]);
				// Drops malformed headers; for example m=2 with n=2 is out of range.
				if( n <= 0 || m < 0 || m >= n )
					continue;
				Integer iNid = new Integer(nid);
				int[][] udpsPckt = (int[][])m_ludpTable.get(iNid);
				int[] udp = getIntArray(pkt.getData(), 8, pkt.getLength());
				if( udpsPckt == null ) {
					udpsPckt = new int[n][];
					m_ludpTable.put(iNid,udpsPckt);
				}
				// The slot array is sized by the first fragment seen for an id, so a later
				// fragment with a larger n is dropped.
				if( m >= udpsPckt.length )
					continue;
				udpsPckt[m] = udp;
				// Scans every pending group, not just the current one, and removes and returns the
				// first whose slots are all filled.
				for(Iterator i = m_ludpTable.entrySet().iterator(); i.hasNext();) {
					Map.Entry entry = (Map.Entry)i.next();
					udpsPckt = (int[][])entry.getValue();
					boolean isFill = true;
					for( int k = 0 ; k < udpsPckt.length ; k++ ) {
						if( udpsPckt[k] == null ) {
							isFill = false;
							break;
						}
					}
					if( isFill ) {
						i.remove();
						udp = udpsToLudp(udpsPckt);
						if( udp[0] == 80 ) {
							// reply to the sender of the connect acknowledgement from now on
							m_address = pkt.getAddress();
							m_port = pkt.getPort();
						}
						return udp;
					}
				}
			}
			catch(InterruptedIOException e) {throw e;}
			catch(Exception e) {
			   System.err.println("--- failed receiving LongUDP packet.");
			   e.printStackTrace();
			   System.exit(1);
			}
		}
	}
	
	/**
	 * Concatenates fragments in index order; every slot must be non-null, which the caller checks
	 * first.
	 */
	int[] udpsToLudp(int[][] udpsPckt) {
		
		int len = 0;
		for( int k = 0 ; k < udpsPckt.length ; k++ )
			len+= udpsPckt[k].length;
		int[] ludp = new int[len];
		for( int k = 0 , ofs = 0 ; k < udpsPckt.length ; k++ ) {
			int[] p = udpsPckt[k];
			System.arraycopy(p,0,ludp,ofs,p.length);
			ofs+= p.length;
		}
		return ludp;
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	// This method sends one ludp-packet. (Omission m > 1 is not treated. )
	private static  Short m_ludpId = new Short((short)0);
	/**
	 * Layout: short 8, group id, index 0, count 1 (matching what receive parses), then the
	 * command, the payload byte length, the payload and a trailing int 0.
	 */
	private void sendLongUDPpacket(int command, byte[] ludp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dat = new DataOutputStream(out);
		try {
			dat.writeShort(0x0008);  // sizeof(Short) == 2

			// The id counter is static and shared by all instances, so it is advanced under the
			// class lock; being a short, it wraps from 32767 to -32768.
			synchronized(IO.class) {
				int nId = m_ludpId.shortValue();
				dat.writeShort(nId);
				m_ludpId = new Short((short)(nId + 1));
			}
			dat.writeShort(0);
			dat.writeShort(1);
			dat.writeInt(command);
			dat.writeInt(ludp.length);
			dat.write(ludp,0,ludp.length);
			dat.writeInt(0);
			byte[] msg = out.toByteArray();
			DatagramPacket pkt = new DatagramPacket(msg,msg.length,m_address,m_port);
			m_socket.send(pkt);
		}
		catch(Exception e) {
			System.err.println("--- failed sending LongUDP packet.");
			e.printStackTrace();
			System.exit(1);
		}
	}

	void sendConnect(int ver,boolean isClient) {
		byte[] ludp = new byte[12];
		byteArrayCopy(1204,ludp,0);
		if( isClient )
			byteArrayCopy(1,ludp,4);
		else byteArrayCopy(0,ludp,4);
		byteArrayCopy(ver,ludp,8);
		sendLongUDPpacket(16,ludp);
	}
	
	/**
	 * Blocks for the reply and ends the process unless its first int is 80. The packet may be
	 * swapped for cached data, and its int at index 3 becomes m_id.
	 */
	ObjectPool receiveConnectOk(boolean isOffLine) {
		int[] packet = null;
		try {packet = receive();
		}
		catch(InterruptedIOException e) {
			e.printStackTrace();
		}
		if( packet[0] != 80 ) {
			System.err.println("--- failed receiving KA_CONNECT_OK.");
			new Exception().printStackTrace();
			System.exit(1);
		}
		packet = loadData(packet,isOffLine);
		m_myWorld = new ObjectPool();
		m_id = packet[3];
		m_myWorld.restructure(packet,m_id,-1);
		return m_myWorld;
	}
	
	/**
	 * Caches under ~/.rescue_agent in a file named from buf[3]; buf[3]=5 gives gis5.dat. Saving
	 * never overwrites an existing file. Loading replaces buf with the file's contents, or returns
	 * buf unchanged if no file exists.
	 */
	int[] loadData(int[] buf, boolean isLoad) {
		try {
			String uhome = System.getProperty("user.home");
			File dr = new File(uhome,".rescue_agent");
			if( !dr.isDirectory() ) dr.mkdir();
			int mapid = buf[3];
			File destFile = new File(dr,"gis"+mapid+".dat");
			if( !isLoad ) {
				if( !destFile.exists() ) {
					FileOutputStream out = new FileOutputStream(destFile);
					// Four bytes per int, big-endian, the same layout getIntArray reads back.
					byte[] buf2 = new byte[buf.length*4];
					byteArrayCopy(buf,buf2,0);
					out.write(buf2);
					out.close();
				}
			}
			else {
				if( destFile.isFile() ){
					RandomAccessFile r = new RandomAccessFile(destFile,"r");
					byte[] bb = new byte[(int)r.length()];
					r.read(bb);
					r.close();
					buf = getIntArray(bb,0,bb.length);
				}
			}
		}
		catch(Exception e) {
			System.err.println("--- failed proccessing GIS data file.");
			e.printStackTrace();
			System.exit(1);
		}
		return buf;
	}
	
	void sendAcknowledge() {
		byte[] ludp = new byte[4];
		byteArrayCopy(m_id,ludp,0);
		sendLongUDPpacket(17,ludp);
	}
	
	void move(Route route) {
		int[] path = route.toIdList();
		// Body is the id, the route's ids and a closing 0; a 3-id path gives (1+3+1)*4 = 20 bytes.
		byte[] ludp = new byte[(1+path.length+1)*4];
		byteArrayCopy(m_id,ludp,0);
		byteArrayCopy(path,ludp,4);
		byteArrayCopy(0,ludp,(1+path.length)*4);
		sendLongUDPpacket(129,ludp);
		m_myWorld.m_history.add(new MoveAction(m_myWorld.time(),route));
	}

	
	void say(String str, Humanoid h) {
		if( !(str instanceof String) ) return;
		// Repeats, and any message after the fourth distinct one, are silently dropped until the
		// set is cleared.
		if( m_talkedMsgSet.contains(str) || (m_talkedMsgSet.size()>=4) )
		   return;
		 else
		   m_talkedMsgSet.add(str);
		controller().prln2("#AK_SAY# ("+m_id+" @"+m_myWorld.time()+" ["+m_talkedMsgSet.size()+"]) "+str);
		// getBytes uses the platform default charset.
		byte[] s = str.getBytes();
		// Rounds up to a multiple of 4, so 5 bytes become 8; the padding bytes stay zero.
		int l = ((s.length+3)&~3);
		// Layout: id, padded length, text, then the target's id.
		byte[] ludp = new byte[8+l+4];
		byteArrayCopy(m_id,ludp,0);
		byteArrayCopy(l,ludp,4);
		System.arraycopy(s,0,ludp,8,s.length);
		byteArrayCopy(h.id(),ludp,8+l);
		sendLongUDPpacket(132,ludp);
	}
	
	void tell(String str) {
		if( !(str instanceof String) ) return;
		if( m_talkedMsgSet.contains(str) || (m_talkedMsgSet.size()>=4) )
		   return;
		 else
		   m_talkedMsgSet.add(str);
		controller().prln2("#AK_TELL# ("+m_id+" @"+m_myWorld.time()+" ["+m_talkedMsgSet.size()+"]) "+str);
		byte[] s = str.getBytes();
		int l = ((s.length+3)&~3);
		byte[] ludp = new byte[4+l+4];
		byteArrayCopy(m_id,ludp,0);
		byteArrayCopy(l,ludp,4);
		System.arraycopy(s,0,ludp,8,s.length);
		sendLongUDPpacket(133,ludp);
	}

	void extinguish(Building bld,int x1,int y1,int x2,int y2) {
		// Room for twelve ints; only seven are written, so the rest stay zero.
		byte[] ludp = new byte[12*4];
		int ofs = 0;
		byteArrayCopy(m_id,ludp,ofs);ofs+=4;
		byteArrayCopy(bld.id(),ludp,ofs);ofs+=4;
		byteArrayCopy(x1,ludp,ofs);ofs+=4;
		byteArrayCopy(y1,ludp,ofs);ofs+=4;
		byteArrayCopy(x2,ludp,ofs);ofs+=4;
		byteArrayCopy(y2,ludp,ofs);ofs+=4;
		byteArrayCopy(0,ludp,ofs);
		sendLongUDPpacket(134,ludp);
		m_myWorld.m_history.add(new ExtinguishAction(m_myWorld.time(),bld,x1,y1,x2,y2));
	}
									
	void rescue(Humanoid h) {
		byte[] ludp = new byte[2*4];
		byteArrayCopy(m_id,ludp,0);
		byteArrayCopy(h.id(),ludp,4);
		sendLongUDPpacket(136,ludp);
		m_myWorld.m_history.add(new RescueAction(m_myWorld.time(),h));
	}
	
	void load(Humanoid h) {
		byte[] ludp = new byte[2*4];
		byteArrayCopy(m_id,ludp,0);
		byteArrayCopy(h.id(),ludp,4);
		sendLongUDPpacket(130,ludp);
		m_myWorld.m_history.add(new LoadAction(m_myWorld.time(),h));
	}
	
	void unload() {
		byte[] ludp = new byte[4];
		byteArrayCopy(m_id,ludp,0);
		sendLongUDPpacket(131,ludp);
		m_myWorld.m_history.add(new UnloadAction(m_myWorld.time()));
	}
	
	void clear(Road rd) {
		byte[] ludp = new byte[2*4];
		byteArrayCopy(m_id,ludp,0);
		byteArrayCopy(rd.id(),ludp,4);
		sendLongUDPpacket(137,ludp);
		m_myWorld.m_history.add(new ClearAction(m_myWorld.time(),rd));
	}

	void rest() {
		byte[] ludp = new byte[4];
		byteArrayCopy(m_id,ludp,0);
		sendLongUDPpacket(128,ludp);
		m_myWorld.m_history.add(new RestAction(m_myWorld.time()));
	}
	
	/**
	 * Writes s big-endian into t[o] through t[o+3].
	 */
	private void byteArrayCopy(int s, byte[] t, int o) {
		t[o+0] = (byte)(0xff&(s>>>24));
		t[o+1] = (byte)(0xff&(s>>>16));
		t[o+2] = (byte)(0xff&(s>>>8));
		t[o+3] = (byte)(0xff&(s));
	}
	
	private void byteArrayCopy(int[] s, byte[] t, int o) {
		for( int k = 0 ; k < s.length ; k++ , o+= 4) {
			t[o+0] = (byte)(0xff&(s[k]>>>24));
			t[o+1] = (byte)(0xff&(s[k]>>>16));
			t[o+2] = (byte)(0xff&(s[k]>>>8));
			t[o+3] = (byte)(0xff&(s[k]));
		}
	}
	
	/**
	 * Reads (e-s)/4 big-endian ints from index s and ignores 1-3 trailing bytes; s=8 and e=23 give
	 * 3 ints.
	 */
	private int[] getIntArray(byte[] t,int s, int e){
		int[] buf = new int[(e-s)/4];
		for( int k = 0 ; k < buf.length ; k++ , s+= 4) {
			buf[k] = 
				((t[s+0]&0xff)<<24)+
				((t[s+1]&0xff)<<16)+
				((t[s+2]&0xff)<<8)+
				((t[s+3]&0xff));
		}
		return buf;
	}
}
