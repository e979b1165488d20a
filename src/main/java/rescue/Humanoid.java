/*
 * Humanoid state from property updates: hp, damage and buriedness. Each counts as living, hurt or
 * buried only when above zero; position goes to MovingObject.
 */
package rescue;

abstract class Humanoid	extends MovingObject{
	int	m_hp, m_damage, m_buriedness;
	boolean	living(){return m_hp > 0;}
	boolean	hurt(){return m_damage > 0;}
	boolean	buried(){return m_buriedness > 0;}
	
	void input( int property, int[] values ){
		switch( property ){
		case 4 : m_hp = values[0]; break;
		case 5 : m_damage = values[0]; break;
		case 6 : m_buriedness = values[0]; break;
		default : super.input( property, values );
		}
	}
}
