/*
 * Center controller that does nothing each cycle but relay() what it heard, within its four-token
 * scope.
 */
package rescue;

import java.net.InetAddress;

final class PoliceOfficeController	extends Controller{
	PoliceOfficeController( InetAddress address, int port, boolean ignoreGIS ){super( address, port, ignoreGIS, 64, "Inj Pls Clr Not" );}
	
	void	act(){
		relay();
	}
}
