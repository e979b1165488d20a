/*
 * Shared agent loop. The constructor connects, acknowledges and registers the controller, and go()
 * then starts one thread per registered controller. Each thread waits for a sense packet and
 * rebuilds its world from it. It then hears packets until a receive throws InterruptedIOException,
 * drops stale heard messages and calls the subclass's act(). Helpers give act() selection,
 * nearest-object search, breadth-first routing, reporting and relaying.
 */
package rescue;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

abstract class Controller	implements Constants, Runnable{

	static ArrayList	m_controllers = new ArrayList();	//all made so far, started by go()
	IO	m_io;
	ObjectPool	m_myWorld;
	Scope	m_scope;
	ArrayList	m_heard = new ArrayList();	//kept messages whose object this agent has not seen since

	/**
	 * The connect is sent and its reply read before acknowledging. The world learns its owner
	 * before any sense arrives, and only then is the controller listed for go().
	 */
	Controller( InetAddress address, int port, boolean ignoreGIS, int kind, String scope ){
		m_scope = new Scope( scope );
		m_io = new IO( address, port );
		m_io.sendConnect( kind, true );
		m_myWorld = m_io.receiveConnectOk( ignoreGIS );
		m_myWorld.setOwner( this );
		m_io.sendAcknowledge();
		m_controllers.add( this );
	}

	static void	go(){
		for( Iterator it = m_controllers.iterator(); it.hasNext(); ) new Thread( (Controller)it.next() ).start();
	}

	public void	run(){
		for(;;){
			try{
				m_io.doNotTimeout();
				int[]	packet = m_io.receive();
				// Packets before the next sense are dropped, so hearing starts only after the
				// world is rebuilt for the cycle.
				if( packet[0] != 82 ) continue;	//KA_SENSE
				m_myWorld.restructure( packet, packet[2], packet[3] );
				m_io.clearTalkedMsgs();
				m_io.doTimeout();
				// Hearing ends only when receive throws InterruptedIOException, which leads on to
				// act().
				for(;;) hear( m_io.receive() );
			}catch( InterruptedIOException e ){
				for( Iterator it = m_heard.iterator(); it.hasNext(); ){
					Message	message = (Message)it.next();
					// A message is dropped once its object's time reaches the message's time, that
					// is, once the agent has seen that object since.
					if( message.getAt( 1 ).time() >= message.m_time ) it.remove();
				}
				act();
			}
		}
	}

	void	hear( int[] packet ){
		if( packet[0] != 83 ) return;	//KA_HEAR
		byte[]	text = new byte[packet[4]];
		// Text bytes are packed big-endian, four to an int, from packet[5]; byte 5, for example,
		// is packet[6] shifted right by 16.
		for( int i = 0; i < text.length; ++i ) text[i] = (byte)( packet[5 + i / 4] >>> ( 24 - i % 4 * 8 ) );
		Message	message = new Message( m_myWorld, new String( text ).trim(), m_myWorld.get( packet[3] ) );
		// A text is kept only if it parses as a message (predicate not -1) and its scope string is
		// in this agent's scope.
		if( message.predicate() != -1 && m_scope.contains( Message.scopeString( message.toString() ) ) ) m_heard.add( message );
	}

	abstract void	act();

	void	prln2( String line ){System.out.println( line );}

	RescueObject	self(){return m_myWorld.self();}

	static double	distance( RescueObject a, RescueObject b ){return Math.hypot( a.x() - b.x(), a.y() - b.y() );}

	static Domain	select( Collection objs, Predicate p ){
		Domain	set = new Domain();
		for( Iterator it = objs.iterator(); it.hasNext(); ){
			Object	obj = it.next();
			if( p.eval( obj ) ) set.add( obj );
		}
		return set;
	}

	RescueObject	nearest( Collection objs ){
		RescueObject	nearest = null;
		for( Iterator it = objs.iterator(); it.hasNext(); ){
			RescueObject	obj = (RescueObject)it.next();
			// With equal distances the first one found is kept; an empty collection gives null,
			// which callers take as no target.
			if( nearest == null || distance( self(), obj ) < distance( self(), nearest ) ) nearest = obj;
		}
		return nearest;
	}

	//adds the objects of the kept messages to targets
	Domain	told( Domain targets ){
		for( Iterator it = m_heard.iterator(); it.hasNext(); ) targets.add( ((Message)it.next()).getAt( 1 ) );
		return targets;
	}

	//tells what this platoon sees this cycle
	void	report(){
		tell( 1, select( m_myWorld.humanoidSet(), INJURED_P ) );
		tell( 5, select( m_myWorld.roadSet(), obj -> ((Road)obj).time() == m_myWorld.time() && ((Road)obj).blocked() ) );
		tell( 6, select( m_myWorld.visibleBuildingSet(), BURNING_P ) );
	}

	void	tell( int proposition, Domain objs ){
		for( Iterator it = Message.get( proposition, objs ).iterator(); it.hasNext(); ) m_io.tell( (String)it.next() );
	}

	//moves to the location of the nearest target, else rests
	void	moveTo( Collection targets ){
		RescueObject	target = nearest( targets );
		Route	route = target == null ? null : route( target.location() );
		if( route == null ) m_io.rest();
		else m_io.move( route );
	}

	//the shortest route in steps from this agent's location, entering a road from a node only where it can be passed
	Route	route( RescueObject target ){
		LinkedList	queue = new LinkedList();
		HashSet	visited = new HashSet();
		queue.add( new Route( null, self().location() ) );
		while( !queue.isEmpty() ){
			Route	route = (Route)queue.removeFirst();
			RescueObject	end = route.end();
			if( end == target ) return route;
			// A node is marked when it is taken off the queue, so it may be queued twice but is
			// expanded once; breadth-first order gives a route with the fewest steps.
			if( !visited.add( end ) ) continue;
			int[]	ids = end.neighbours();
			for( int i = 0; i < ids.length; ++i ){
				RescueObject	next = m_myWorld.get( ids[i] );
				// The target is always queued, even a road that cannot be passed, so a blocked
				// road can be reached itself.
				if( next == target || !( end instanceof Node && next instanceof Road ) || ((Node)end).isMovableTo( (Road)next ) )
					queue.add( new Route( route, next ) );
			}
		}
		return null;
	}

	//a center tells on what it heard this cycle from a platoon, then rests
	void	relay(){
		for( Iterator it = m_heard.iterator(); it.hasNext(); ){
			Message	message = (Message)it.next();
			// Only this cycle's messages from moving senders are passed on, so older ones and
			// other centers' relays are not repeated.
			if( message.m_time == m_myWorld.time() && message.m_from instanceof MovingObject ) m_io.tell( message.toString() );
		}
		m_io.rest();
	}
}
