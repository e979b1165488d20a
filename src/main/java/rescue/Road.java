/*
 * Road state from property updates: end ids, width, block, repair cost and line counts each way.
 * Its point is the midpoint of its two ends, and those two ends are its only route neighbours.
 */
package rescue;

class Road	extends RescueObject{
	int	m_head, m_tail, m_width, m_block, m_repairCost, m_linesToHead, m_linesToTail;
	int type(){return 168;}
	RescueObject	head(){return m_myWorld.get( m_head );}
	RescueObject	tail(){return m_myWorld.get( m_tail );}
	/**
	 * Integer midpoint; for head (0,10000) and tail (0,0) it gives (0,5000).
	 */
	int	x(){return ( head().x() + tail().x() ) / 2;}
	int	y(){return ( head().y() + tail().y() ) / 2;}
	int[]	neighbours(){return new int[]{ m_head, m_tail };}
	int	width(){return m_width;}
	boolean	blocked(){return m_block > 0;}
	void	setBlock( int block ){m_block = block;}
	void	setRepairCost( int repairCost ){m_repairCost = repairCost;}
	int	aliveLinesToHead(){return aliveLines( m_linesToHead );}
	int	aliveLinesToTail(){return aliveLines( m_linesToTail );}
	/**
	 * Open lines scale with the unblocked share of the width, using integer division. Width 10,
	 * block 5 and 3 lines give 3 × 5 / 10 = 1, and a block equal to the width gives 0. A width of
	 * 0 throws ArithmeticException.
	 */
	private int	aliveLines( int lines ){return lines * ( m_width - m_block ) / m_width;}
	
	void input( int property, int[] values ){
		switch( property ){
		case 7 : m_head = values[0]; break;
		case 8 : m_tail = values[0]; break;
		case 10 : m_width = values[0]; break;
		case 11 : m_block = values[0]; break;
		case 12 : m_repairCost = values[0]; break;
		case 13 : m_linesToHead = values[0]; break;
		case 14 : m_linesToTail = values[0]; break;
		default : super.input( property, values );
		}
	}
}
