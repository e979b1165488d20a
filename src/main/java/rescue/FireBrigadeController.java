/*
 * Fire brigade that reports first each cycle. It then extinguishes the nearest burning building
 * within 30000 of itself, found through a KdTree, or else moves toward the nearest burning
 * building it knows of or was told of.
 */
package rescue;

import java.net.InetAddress;

final class FireBrigadeController	extends Controller{
	FireBrigadeController( InetAddress address, int port, boolean ignoreGIS ){super( address, port, ignoreGIS, 2, "Not" );}
	
	void	act(){
		report();
		Building	fire = (Building)nearest( select( new KdTree( m_myWorld.buildingSet() ).search( self(), 30000 ), BURNING_P ) );
		if( fire != null ) m_io.extinguish( fire, self().x(), self().y(), fire.x(), fire.y() );
		else moveTo( told( select( m_myWorld.buildingSet(), BURNING_P ) ) );
	}
}
