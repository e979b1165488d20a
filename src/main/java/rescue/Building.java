/*
 * Building state from property updates: position, fieryness, and entrance ids, which serve as its
 * route neighbours; other properties go to RescueObject.
 */
package rescue;

class Building	extends RescueObject{
	int	m_fieryness;
	int[]	m_entrances = new int[0];
	int type(){return 176;}
	int[]	neighbours(){return m_entrances;}
	
	void input( int property, int[] values ){
		switch( property ){
		case 1 : m_x = values[0]; break;
		case 2 : m_y = values[0]; break;
		case 15 : m_fieryness = values[0]; break;
		case 193 : m_entrances = values; break;
		default : super.input( property, values );
		}
	}
}
