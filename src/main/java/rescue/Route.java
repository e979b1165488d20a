/*
 * Route held as a chain of steps linked back to its start, so routes that extend the same prefix
 * share it.
 */
package rescue;

class Route{
	Route	m_previous;
	RescueObject	m_end;
	Route( Route previous, RescueObject end ){m_previous = previous; m_end = end;}
	Route	previous(){return m_previous;}
	RescueObject	end(){return m_end;}
	
	int[]	toIdList(){
		int	length = 0;
		for( Route r = this; r != null; r = r.m_previous ) ++length;
		int[]	ids = new int[length];
		// Filling from the back turns the backward chain into start-to-end order.
		for( Route r = this; r != null; r = r.m_previous ) ids[--length] = r.m_end.id();
		return ids;
	}
}
