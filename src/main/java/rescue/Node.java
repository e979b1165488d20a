/*
 * A graph vertex with type code 200 that allows moving onto a road only when it is one end of that
 * road and the road has at least one live line toward the other end.
 */
package rescue;

class Node	extends Vertex{
	int type(){return 200;}
	
	boolean isMovableTo( Road destination ){
		return	( this == destination.head() && destination.aliveLinesToTail() >= 1 )
			||	( this == destination.tail() && destination.aliveLinesToHead() >= 1 );
	}
	
	void input( int property, int[] values ){
		switch( property ){
		default : super.input( property, values );
		}
	}
}
