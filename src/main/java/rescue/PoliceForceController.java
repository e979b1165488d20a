/*
 * Police force that reports first each cycle. It then clears the road it stands on if that road is
 * blocked, or else moves toward the nearest blocked road it knows of or was told of.
 */
package rescue;

import java.net.InetAddress;

final class PoliceForceController	extends Controller{
	PoliceForceController( InetAddress address, int port, boolean ignoreGIS ){super( address, port, ignoreGIS, 32, "Clr" );}
	
	void	act(){
		report();
		RescueObject	here = self().location();
		if( here instanceof Road && ((Road)here).blocked() ) m_io.clear( (Road)here );
		else moveTo( told( select( m_myWorld.roadSet(), obj -> ((Road)obj).blocked() ) ) );
	}
}
