/*
 * Unit checks of world parsing, routing, filtering of heard texts, off-line world reading and
 * KdTree range search. A loopback UDP socket plays the kernel: answer() waits for a connect and
 * replies with a given packet. connect() uses this to build a PoliceForceController on the WORLD
 * square. user.home is set to a fresh temporary directory first.
 */
package rescue;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;

public class RescueTest{

	//a square of nodes 1 (0,0), 2 (10000,0), 3 (10000,10000), 4 (0,10000); road 12 is blocked across its width; police force 9 at node 1
	static final int[]	WORLD = { 80, 0, 1204, 9,
		200, 1, 1, 0, 2, 0, 192, 12, 41, 0, 0,
		200, 2, 1, 10000, 2, 0, 192, 12, 23, 0, 0,
		200, 3, 1, 10000, 2, 10000, 192, 23, 34, 0, 0,
		200, 4, 1, 0, 2, 10000, 192, 34, 41, 0, 0,
		168, 12, 7, 1, 8, 2, 10, 10, 11, 10, 13, 1, 14, 1, 0,
		168, 23, 7, 2, 8, 3, 10, 10, 13, 1, 14, 1, 0,
		168, 34, 7, 3, 8, 4, 10, 10, 13, 1, 14, 1, 0,
		168, 41, 7, 4, 8, 1, 10, 10, 11, 5, 13, 3, 14, 3, 0,
		235, 9, 3, 1, 4, 100, 0, 0 };
	static DatagramSocket	s_kernel;

	@BeforeClass public static void setUp() throws Exception{
		System.setProperty( "user.home", Files.createTempDirectory( "home" ).toString() );
		s_kernel = new DatagramSocket( 0, InetAddress.getLoopbackAddress() );
	}

	//answers the next AK_CONNECT with the given packet
	static void	answer( int[] packet ) throws Exception{
		DatagramPacket	pkt = new DatagramPacket( new byte[1600], 1600 );
		// Byte 11 is the low byte of the command int that follows the 8-byte header; datagrams
		// whose byte 11 is not 16 are skipped.
		do s_kernel.receive( pkt ); while( pkt.getData()[11] != 16 );
		// The header, read as shorts, is 8, 0, 0, 1: the same layout Kernel.send writes, giving
		// message 0 as fragment 0 of 1.
		ByteBuffer	b = ByteBuffer.allocate( 8 + 4 * packet.length ).putLong( 0x0008000000000001L );
		for( int x : packet ) b.putInt( x );
		s_kernel.send( new DatagramPacket( b.array(), b.capacity(), pkt.getSocketAddress() ) );
	}

	static Controller	connect() throws Exception{
		Controller[]	made = new Controller[1];
		// The controller is built on its own thread so that this thread can answer its connect;
		// join() then makes made[0] visible here.
		Thread	agent = new Thread( () -> made[0] = new PoliceForceController( InetAddress.getLoopbackAddress(), s_kernel.getLocalPort(), false ) );
		agent.start();
		answer( WORLD );
		agent.join();
		return made[0];
	}

	static ObjectPool	pool(){
		ObjectPool	pool = new ObjectPool();
		// Reads WORLD with self id 9 and time -1, the last two arguments that run() fills from a
		// sense packet.
		pool.restructure( WORLD, 9, -1 );
		return pool;
	}

	@Test public void restructureReadsEachObjectsProperties(){
		ObjectPool	pool = pool();
		Road	road = (Road)pool.get( 41 );
		assertSame( pool.get( 4 ), road.head() );
		assertEquals( 0, road.x() );
		assertEquals( 5000, road.y() );
		// Road 12 has block 10 over width 10, so from node 1 it has 1 × 0 / 10 = 0 lines open.
		assertEquals( 0, ((Road)pool.get( 12 )).aliveLinesToTail() );
		assertEquals( 1, ((Road)pool.get( 23 )).aliveLinesToHead() );
		assertEquals( 1, road.aliveLinesToHead() );	//half the width blocked: 3 x 5 / 10 rounds down
		assertSame( pool.get( 1 ), pool.self().location() );
		assertEquals( 4, pool.roadSet().size() );
		assertTrue( Constants.HAVE_NOT_SEEN_P.eval( road ) );
	}

	@Test public void humanoidsAreVisibleThenMissedAfterTimeTwo(){
		ObjectPool	pool = pool();
		// Sense packets here hold 82, 0, self 9 and the time, then objects as type, id, property
		// pairs and 0, then a final 0. Civilian 7 stands at node 3.
		pool.restructure( new int[]{ 82, 0, 9, 2, 232, 7, 3, 3, 0, 0 }, 9, 2 );
		assertTrue( pool.humanoidSet().isEmpty() );
		pool.restructure( new int[]{ 82, 0, 9, 3, 232, 7, 3, 3, 0, 0 }, 9, 3 );
		assertTrue( pool.civilianSet().contains( pool.get( 7 ) ) );
		// At time 4 the sense leaves out civilian 7.
		pool.restructure( new int[]{ 82, 0, 9, 4, 235, 9, 0, 0 }, 9, 4 );
		assertFalse( pool.humanoidSet().contains( pool.get( 7 ) ) );
		assertTrue( pool.missedCivilianSet().contains( pool.get( 7 ) ) );
	}

	@Test public void aNeverSeenRoadThatAMoveStoppedShortOfIsTakenAsBlocked(){
		ObjectPool	pool = pool();
		Route	route = new Route( null, pool.get( 1 ) );
		// Route 1, 41, 4, 34, 3 is recorded as moved along at time 2. The next sense puts police 9
		// at node 4, short of road 34.
		for( int id : new int[]{ 41, 4, 34, 3 } ) route = new Route( route, pool.get( id ) );
		pool.m_history.add( new MoveAction( 2, route ) );
		pool.restructure( new int[]{ 82, 0, 9, 3, 235, 9, 3, 4, 0, 0 }, 9, 3 );
		Road	road = (Road)pool.get( 34 );
		assertTrue( road.blocked() );
		assertEquals( 0, road.aliveLinesToTail() );
		assertEquals( 3, road.time() );
		assertFalse( ((Road)pool.get( 23 )).blocked() );
	}

	@Test public void aRouteGoesRoundABlockedRoadUnlessThatRoadIsTheTarget() throws Exception{
		Controller	police = connect();
		// Road 12 cannot be entered from node 1, so the route to node 2 goes round. Half-blocked
		// road 41 still has 1 line open toward its head.
		assertArrayEquals( new int[]{ 1, 41, 4, 34, 3, 23, 2 }, police.route( police.m_myWorld.get( 2 ) ).toIdList() );
		// With 12 itself as the target, the route enters it anyway.
		assertArrayEquals( new int[]{ 1, 12 }, police.route( police.m_myWorld.get( 12 ) ).toIdList() );
	}

	@Test public void offLineReadsBackTheWorldThatARunWithoutItSaved() throws Exception{
		IO	io = new IO( InetAddress.getLoopbackAddress(), s_kernel.getLocalPort() );
		io.sendConnect( 1, true );
		// The second connect passes true and is answered with x 900, yet it returns the first
		// run's x of 500.
		answer( new int[]{ 80, 0, 1204, 5, 200, 1, 1, 500, 0, 0 } );
		io.receiveConnectOk( false );
		io = new IO( InetAddress.getLoopbackAddress(), s_kernel.getLocalPort() );
		io.sendConnect( 1, true );
		answer( new int[]{ 80, 0, 1204, 5, 200, 1, 1, 900, 0, 0 } );
		assertEquals( 500, io.receiveConnectOk( true ).get( 1 ).x() );
	}

	@Test public void aHeardTextIsKeptOnlyWhenItIsAMessageInScope() throws Exception{
		Controller	police = connect();
		for( String text : new String[]{ "6 3", "no message", "5 12" } ){
			byte[]	bytes = text.getBytes();
			// Hear packet: 83, 0, ids 9 and 9, a text length of 12, then the text packed four
			// bytes to an int; trim() in hear() removes the zero padding.
			ByteBuffer	b = ByteBuffer.allocate( 32 ).putInt( 83 ).putInt( 0 ).putInt( 9 ).putInt( 9 ).putInt( 12 ).put( bytes );
			int[]	packet = new int[8];
			b.rewind().asIntBuffer().get( packet );
			police.hear( packet );
		}
		assertEquals( 1, police.m_heard.size() );
		assertEquals( "5 12", police.m_heard.get( 0 ).toString() );
	}

	static Building	building( int x, int y ){
		Building	b = new Building();
		b.input( 1, new int[]{ x } );
		b.input( 2, new int[]{ y } );
		return b;
	}

	@Test public void kdTreeFindsTheObjectsWithinTheRange(){
		for( int copies = 1; copies <= 2; ++copies ){	// then two buildings at each point
			Domain	buildings = new Domain();
			for( int i = 0; i < 25 * copies; ++i ){
				// A 5 × 5 grid spaced 1000 apart; with copies 2, ids 25 to 49 repeat each point.
				Building	b = building( i % 5 * 1000, i / 5 % 5 * 1000 );
				b.setId( i );
				buildings.add( b );
			}
			KdTree	tree = new KdTree( buildings );
			for( Object o : buildings ) assertEquals( copies, tree.search( (RescueObject)o, 10 ).size() );	// on a line with a split too
			Building	center = building( 2100, 2300 );
			for( int r : new int[]{ 1500, 2500 } ){
				Domain	inRange = Controller.select( buildings, obj -> Controller.distance( center, (RescueObject)obj ) <= r );
				// Of the grid points, 7 lie within 1500 of (2100, 2300) and 20 within 2500,
				// matching a brute-force select().
				assertEquals( ( r == 1500 ? 7 : 20 ) * copies, inRange.size() );
				assertEquals( inRange, tree.search( center, r ) );
			}
		}
	}
}
