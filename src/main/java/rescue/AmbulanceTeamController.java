/*
 * Ambulance team that reports first each cycle and then picks one step. If it carries a humanoid,
 * it unloads at a refuge or moves toward one. Otherwise it rescues the nearest buried, living
 * humanoid here, else loads the nearest hurt civilian here, else heads for the nearest injured
 * humanoid seen or told of that is not in a refuge.
 */
package rescue;

import java.net.InetAddress;

final class AmbulanceTeamController	extends Controller{
	AmbulanceTeamController( InetAddress address, int port, boolean ignoreGIS ){super( address, port, ignoreGIS, 8, "Inj Pls" );}
	
	void	act(){
		report();
		RescueObject	me = self(), here = me.location();
		Domain	humanoids = m_myWorld.humanoidSet();
		// A humanoid whose location is this agent itself is one it carries, so carrying to a
		// refuge comes before any new rescue or load.
		if( !select( humanoids, obj -> ((Humanoid)obj).location() == me ).isEmpty() ){
			if( here instanceof Refuge ) m_io.unload();
			else moveTo( m_myWorld.refugeSet() );
			return;
		}
		Humanoid	buried = (Humanoid)nearest( select( humanoids, obj -> ((Humanoid)obj).location() == here && ((Humanoid)obj).buried() && ((Humanoid)obj).living() ) );
		// A civilian standing in a refuge is never chosen for loading, even when hurt.
		Humanoid	hurt = (Humanoid)nearest( select( m_myWorld.civilianSet(), obj -> ((Humanoid)obj).location() == here && ((Humanoid)obj).hurt() && !( here instanceof Refuge ) ) );
		if( buried != null ) m_io.rescue( buried );
		else if( hurt != null ) m_io.load( hurt );
		else moveTo( select( told( select( humanoids, INJURED_P ) ), obj -> !( ((RescueObject)obj).location() instanceof Refuge ) ) );
	}
}
