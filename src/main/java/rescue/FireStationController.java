/*
 * Center controller that does nothing each cycle but relay() what it heard, within its four-token
 * scope.
 */
package rescue;

import java.net.InetAddress;

final class FireStationController	extends Controller{
	FireStationController( InetAddress address, int port, boolean ignoreGIS ){super( address, port, ignoreGIS, 4, "Inj Pls Clr Not" );}
	
	void	act(){
		relay();
	}
}
