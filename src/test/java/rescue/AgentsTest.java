/*
 * End-to-end checks. The test starts stubs/Kernel.java on a free port with its sample map, then
 * rescue.Main with one agent of each kind. When the kernel's run ends it reads the lines the
 * kernel printed, one per command received. Each test searches those lines for commands in a
 * required order.
 */
package rescue;

import static org.junit.Assert.*;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;

//rescue.Main 1 1 1 1 1 1 1 against the kernel stand-in and its sample map, read from the stand-in's lines
public class AgentsTest{

	static final String	JAVA = System.getProperty( "java.home" ) + "/bin/java";
	static final int	CYCLES = 12;
	static List<String>	s_lines;

	@BeforeClass public static void run() throws Exception{
		int	port;
		// Binding port 0 gets a port the system reports free; the socket is closed again before
		// the kernel binds that port.
		try( DatagramSocket free = new DatagramSocket() ){ port = free.getLocalPort(); }
		File	out = File.createTempFile( "kernel", ".txt" );
		Process	kernel = new ProcessBuilder( JAVA, "stubs/Kernel.java", "stubs/map.txt", "" + port, "" + CYCLES ).redirectOutput( out ).start();
		while( kernel.isAlive() && out.length() == 0 ) Thread.sleep( 100 );
		String	home = Files.createTempDirectory( "home" ).toString();
		Process	agents = new ProcessBuilder( JAVA, "-Duser.home=" + home, "-cp", "target/classes", "rescue.Main", "1", "1", "1", "1", "1", "1", "1", "localhost", "" + port )
			.redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
		// The kernel stops by itself after CYCLES cycles; the wait is capped at 60 seconds before
		// both processes are destroyed.
		kernel.waitFor( 60, TimeUnit.SECONDS );
		agents.destroy();
		kernel.destroy();
		s_lines = Files.readAllLines( out.toPath() );
	}

	//the index of the first line that matches, after the line from
	static int	find( String regex, int from ){
		// Starting at from + 1 lets calls nest, so find(b, find(a, -1)) requires b after a.
		for( int i = from + 1; i < s_lines.size(); ++i ) if( s_lines.get( i ).matches( regex ) ) return i;
		fail( regex + " after line " + from + " in " + s_lines );
		return -1;
	}

	@Test public void eachAgentConnectsAcknowledgesAndSendsACommandEveryCycle(){
		// Each agent id in the map must connect, then acknowledge, and send some command in every
		// cycle from 1 to CYCLES.
		for( int id : new int[]{ 31, 32, 24, 33, 25, 34, 26 } ){
			find( "0 " + id + " ACKNOWLEDGE", find( "0 " + id + " CONNECT", -1 ) );
			for( int t = 1; t <= CYCLES; ++t ) find( t + " " + id + " .*", -1 );
		}
	}

	@Test public void theFireBrigadeExtinguishesTheBurningBuilding(){
		find( "\\d+ 32 EXTINGUISH 21", -1 );
	}

	@Test public void thePoliceForceClearsTheBlockedRoadAfterItWasToldOfIt(){
		// Required order: anyone tells of road 12, then agent 34 moves on a route ending at 12,
		// then clears 12.
		find( "\\d+ 34 CLEAR 12", find( "\\d+ 34 MOVE .*12\\]", find( "\\d+ \\d+ TELL 5 12", -1 ) ) );
	}

	@Test public void theAmbulanceTeamRescuesLoadsAndCarriesTheCivilianToTheRefuge(){
		int	told = find( "\\d+ \\d+ TELL 1 22", -1 );
		// Each step must come after the one before: a report of 22, a move ending at 22, rescue
		// and load of 31, a move ending at 23, then unload.
		find( "\\d+ 33 UNLOAD", find( "\\d+ 33 MOVE .*23\\]", find( "\\d+ 33 LOAD 31", find( "\\d+ 33 RESCUE 31", find( "\\d+ 33 MOVE .*22\\]", told ) ) ) ) );
	}

	@Test public void theBuriedCivilianCallsForHelp(){
		find( "1 31 SAY 3 31", -1 );
	}

	@Test public void thePlatoonsReportWhatTheySee(){
		find( "\\d+ 32 TELL 5 12", -1 );
		find( "\\d+ 34 TELL 1 22", -1 );
		find( "\\d+ 33 TELL 1 22", -1 );
	}

	@Test public void theCentersPassReportsOn(){
		for( int id : new int[]{ 24, 25, 26 } ) find( "\\d+ " + id + " TELL 5 12", -1 );
	}

	@Test public void mainWithFewerThanSevenNumbersPrintsTheUsage() throws Exception{
		Process	main = new ProcessBuilder( JAVA, "-cp", "target/classes", "rescue.Main", "1", "1" ).start();
		assertEquals( 1, main.waitFor() );
		assertTrue( new String( main.getErrorStream().readAllBytes() ).startsWith( "usage: java rescue.Main cv fb fs at ac pf po" ) );
	}
}
