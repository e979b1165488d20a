// A plain stand-in for the disaster simulation kernel, so that the agents can be started and seen at work here.
// It is not the real kernel: it speaks ../shared/protocol.md, hands out the agents of a map file, senses and
// hears each cycle, and applies the commands in the simplest way. Run: java stubs/Kernel.java MAP [PORT [CYCLES]]

import java.net.*;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.*;
import java.util.*;

class Kernel{
	record Obj( int type, int id, Map<Integer, int[]> p ){}

	static final int[]	TYPES = { 232, 233, 185, 234, 186, 235, 187 };	//by the bit of the agent kind
	static final Map<Integer, String>	NAMES = Map.ofEntries( Map.entry( 16, "CONNECT" ), Map.entry( 17, "ACKNOWLEDGE" ),
		Map.entry( 128, "REST" ), Map.entry( 129, "MOVE" ), Map.entry( 130, "LOAD" ), Map.entry( 131, "UNLOAD" ), Map.entry( 132, "SAY" ),
		Map.entry( 133, "TELL" ), Map.entry( 134, "EXTINGUISH" ), Map.entry( 136, "RESCUE" ), Map.entry( 137, "CLEAR" ) );
	Map<Integer, Obj>	m_world = new LinkedHashMap<>();
	Map<Integer, SocketAddress>	m_agents = new LinkedHashMap<>();
	List<int[]>	m_said = new ArrayList<>();	//SAY and TELL of this cycle: command, body
	DatagramSocket	m_socket;
	short	m_messageId;
	int	m_time;
	long	m_lastConnect;

	public static void main( String[] args ) throws Exception{
		new Kernel().run( args );
	}

	void run( String[] args ) throws Exception{
		for( String line : Files.readAllLines( Path.of( args[0] ) ) ){
			String[]	w = line.replaceAll( "#.*", "" ).trim().split( "\\s+" );
			if( w.length < 2 ) continue;
			Map<Integer, int[]>	p = new TreeMap<>();
			for( int i = 2; i + 1 < w.length; i += 2 )
				p.put( Integer.parseInt( w[i] ), Arrays.stream( w[i + 1].split( "," ) ).mapToInt( Integer::parseInt ).toArray() );
			m_world.put( Integer.parseInt( w[1] ), new Obj( Integer.parseInt( w[0] ), Integer.parseInt( w[1] ), p ) );
		}
		m_socket = new DatagramSocket( args.length > 1 ? Integer.parseInt( args[1] ) : 6000 );
		int	cycles = args.length > 2 ? Integer.parseInt( args[2] ) : 30;
		System.out.println( "listening on port " + m_socket.getLocalPort() + " for " + cycles + " cycles" );
		while( m_agents.isEmpty() ) take( System.currentTimeMillis() + 1000 );
		while( System.currentTimeMillis() < m_lastConnect + 2000 ) take( m_lastConnect + 2000 );
		for( m_time = 1; m_time <= cycles; ++m_time ){
			for( int id : m_agents.keySet() ){
				List<Integer>	body = new ArrayList<>( List.of( id, m_time ) );
				for( Obj o : m_world.values() ) if( distance( o, m_world.get( id ) ) <= 10000 ) encode( body, o, false );
				body.add( 0 );
				send( m_agents.get( id ), 82, body );
			}
			for( int[] said : m_said ){
				for( int id : m_agents.keySet() ){
					if( said[0] == 133 ? id == said[1] : distance( m_world.get( id ), m_world.get( said[1] ) ) > 10000 ) continue;
					List<Integer>	body = new ArrayList<>( List.of( id ) );
					for( int i = 1; i < 3 + said[2] / 4; ++i ) body.add( said[i] );
					send( m_agents.get( id ), 83, body );
				}
			}
			m_said = new ArrayList<>();
			take( System.currentTimeMillis() + 500 );
		}
	}

	//takes and applies the commands that come until the deadline
	void take( long deadline ) throws Exception{
		byte[]	buf = new byte[1600];
		for( long now; ( now = System.currentTimeMillis() ) < deadline; ){
			DatagramPacket	pkt = new DatagramPacket( buf, buf.length );
			m_socket.setSoTimeout( (int)( deadline - now ) );
			try{ m_socket.receive( pkt ); }catch( SocketTimeoutException e ){ return; }
			IntBuffer	ints = ByteBuffer.wrap( buf, 8, pkt.getLength() - 8 ).asIntBuffer();
			int	command = ints.get(), b[] = new int[ints.get() / 4];
			ints.get( b );
			apply( command, b, pkt.getSocketAddress() );
		}
	}

	void apply( int command, int[] b, SocketAddress from ) throws Exception{
		int	id = b[0];
		String	args = b.length > 1 ? " " + b[1] : "";
		switch( command ){
		case 16 -> {
			m_lastConnect = System.currentTimeMillis();
			int	type = TYPES[Integer.numberOfTrailingZeros( b[2] )];
			Obj	free = m_world.values().stream().filter( o -> o.type() == type && !m_agents.containsKey( o.id() ) ).findFirst().orElse( null );
			id = free == null ? 0 : free.id();
			args = free == null ? " refused" : "";
			if( free == null ){
				send( from, 81, List.of( 1204 ) );
				break;
			}
			m_agents.put( id, from );
			List<Integer>	body = new ArrayList<>( List.of( 1204, id ) );
			for( Obj o : m_world.values() ) encode( body, o, true );
			body.add( 0 );
			send( from, 80, body );
		}
		case 129 -> {
			int	i = 2;
			while( b[i] != 0 && !( m_world.get( b[i] ).type() == 168 && b[i + 1] != 0 && !passable( b[i - 1], m_world.get( b[i] ) ) ) ) ++i;
			set( m_world.get( id ), 3, b[i - 1] );
			args = " " + Arrays.toString( Arrays.copyOfRange( b, 1, b.length - 1 ) );
		}
		case 130 -> set( m_world.get( b[1] ), 3, id );
		case 131 -> {
			for( Obj o : m_world.values() ) if( o.p().containsKey( 3 ) && value( o, 3 ) == id ) set( o, 3, value( m_world.get( id ), 3 ) );
		}
		case 132, 133 -> {
			int[]	said = new int[b.length + 1];
			said[0] = command;
			System.arraycopy( b, 0, said, 1, b.length );
			m_said.add( said );
			ByteBuffer	text = ByteBuffer.allocate( b[1] );
			for( int i = 0; i < b[1] / 4; ++i ) text.putInt( b[2 + i] );
			args = " " + new String( text.array() ).trim();
		}
		case 134 -> set( m_world.get( b[1] ), 15, 0 );
		case 136 -> set( m_world.get( b[1] ), 6, value( m_world.get( b[1] ), 6 ) - 1 );
		case 137 -> set( m_world.get( b[1] ), 11, 0 );
		}
		if( NAMES.containsKey( command ) ) System.out.println( m_time + " " + id + " " + NAMES.get( command ) + args );
	}

	//protocol.md: a road is passed from its head when its alive lines to tail are 1 or more, from its tail when those to head are
	boolean passable( int from, Obj road ){
		return from == value( road, 7 ) && alive( road, 14 ) >= 1 || from == value( road, 8 ) && alive( road, 13 ) >= 1;
	}

	int alive( Obj road, int lines ){
		return value( road, lines ) * ( value( road, 10 ) - value( road, 11 ) ) / value( road, 10 );
	}

	int value( Obj o, int property ){
		return o.p().getOrDefault( property, new int[1] )[0];
	}

	void set( Obj o, int property, int value ){
		o.p().put( property, new int[]{ value } );
	}

	//an object's point: a node's or building's X, Y; halfway between a road's ends; a moving object's location's
	int[] point( Obj o ){
		if( o.p().containsKey( 3 ) ) return point( m_world.get( value( o, 3 ) ) );
		if( !o.p().containsKey( 7 ) ) return new int[]{ value( o, 1 ), value( o, 2 ) };
		int[]	h = point( m_world.get( value( o, 7 ) ) ), t = point( m_world.get( value( o, 8 ) ) );
		return new int[]{ ( h[0] + t[0] ) / 2, ( h[1] + t[1] ) / 2 };
	}

	double distance( Obj a, Obj b ){
		int[]	p = point( a ), q = point( b );
		return Math.hypot( p[0] - q[0], p[1] - q[1] );
	}

	//type, id, properties, 0; the world given at the connect shows no disaster
	void encode( List<Integer> out, Obj o, boolean calm ){
		out.add( o.type() );
		out.add( o.id() );
		o.p().forEach( ( n, v ) -> {
			out.add( n );
			if( n >= 128 && n < 192 ) out.add( 4 * v.length );
			if( n < 128 ) out.add( calm && ( n == 5 || n == 6 || n == 11 || n == 15 ) ? 0 : v[0] );
			else for( int x : v ) out.add( x );
			if( n >= 192 ) out.add( 0 );
		} );
		out.add( 0 );
	}

	//command, byte length, body, 0, cut into fragments of at most 1592 bytes
	void send( SocketAddress to, int command, List<Integer> body ) throws Exception{
		ByteBuffer	all = ByteBuffer.allocate( 4 * body.size() + 12 ).putInt( command ).putInt( 4 * body.size() );
		for( int x : body ) all.putInt( x );
		int	n = ( all.capacity() + 1591 ) / 1592;
		for( int m = 0; m < n; ++m ){
			int	length = Math.min( 1592, all.capacity() - m * 1592 );
			ByteBuffer	d = ByteBuffer.allocate( 8 + length ).putShort( (short)8 ).putShort( m_messageId ).putShort( (short)m ).putShort( (short)n );
			m_socket.send( new DatagramPacket( d.put( all.array(), m * 1592, length ).array(), 8 + length, to ) );
		}
		++m_messageId;
	}
}
