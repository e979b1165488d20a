/*
 * Civilian agent that sends message 3 about itself each cycle while buried and rests otherwise; it
 * never reports.
 */
package rescue;

import java.net.InetAddress;

final class CivilianController	extends Controller{
	CivilianController( InetAddress address, int port, boolean ignoreGIS ){super( address, port, ignoreGIS, 1, "" );}
	
	void	act(){
		Humanoid	me = (Humanoid)self();
		if( me.buried() ) m_io.say( Message.get( 3, me ), me );
		else m_io.rest();
	}
}
