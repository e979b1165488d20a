/*
 * Wraps a text message of whitespace-separated integers whose first token is its predicate and
 * whose other tokens can be resolved as object ids through the shared ObjectPool. Static helpers
 * go the other way: they build such a string from a proposition number and one object or a whole
 * Domain, and map a string's leading number to a three-letter scope label.
 */
package rescue;

import java.util.Iterator;
import java.util.StringTokenizer;

class Message implements Constants{
	
	ObjectPool	m_myWorld;
	String m_string;
	int[]	m_tokens;
	RescueObject	m_from;
	int	m_time;
	
	Message( ObjectPool myWorld, String message, RescueObject from ){
		try{
			m_myWorld = myWorld;
			m_string = message;
			m_from = from;
			// Stamps the message with the pool's current cycle at construction, not with any time
			// carried in the text.
			m_time = m_myWorld.time();
			
			StringTokenizer	st = new StringTokenizer( m_string );
			
			// The array is sized from the token count before parsing, so one non-numeric token
			// throws partway through the loop.
			m_tokens = new int[ st.countTokens() ];
			for(int i=0; i<m_tokens.length; ++i){
				m_tokens[i] = Integer.parseInt( st.nextToken() );
			}
		}catch( Exception e ){
			System.err.println( "--- failed tokenizing message '" + this + "'." );
			e.printStackTrace();
			// Marks a half-parsed message with predicate -1. The guard skips this when the failure
			// came before m_tokens was allocated.
			if( m_tokens != null ) m_tokens[0] = -1;
		}
	}
	
	/**
	 * An empty message yields a zero-length token array, so it has no token 0.
	 */
	int predicate(){
		return m_tokens[0];
	}
	int	tokenAt( int index ){return m_tokens[index];}
	/**
	 * Treats the token as an object id; the result is whatever ObjectPool.get returns for that id.
	 */
	RescueObject	getAt( int index ){return m_myWorld.get( tokenAt( index ) );}
	
	/**
	 * Proposition 1 targets the id of obj's location, and propositions 3 to 6 target obj's own id.
	 * For example, proposition 5 on an object with id 42 gives "5 42". A null obj fails the
	 * instanceof check, and it and any other proposition return null.
	 */
	static String get( int proposition, RescueObject obj ){
		if( !( obj instanceof RescueObject ) )return null;
		String	target = "";
		switch( proposition ){
		case 1 : target = obj.location().id() + ""; break;	//Inj
		case 3 : target = obj.id() + ""; break;	//Pls
		case 4 : target = obj.id() + ""; break;
		case 5 : target = obj.id() + ""; break;	//Clr
		case 6 : target = obj.id() + ""; break;	//Not
		default : return null;
		}
		return proposition + " " + target;
	}
	
	/**
	 * One string is added per object, so an unsupported proposition adds null entries.
	 */
	static Domain get( int proposition, Domain objs ){
		Domain set = new Domain( objs.size(), 1.0f );
		for(Iterator it=objs.iterator(); it.hasNext();){
			set.add( Message.get( proposition, (RescueObject)it.next() ) );
		}
		return set;
	}
	
	public String toString(){return m_string;}
	
	/**
	 * Parses the number before the first space, so "4 42" gives "Pls" (3 and 4 share that label)
	 * and an unknown number gives "". A string with no space makes indexOf return -1, and
	 * substring then throws.
	 */
	static String scopeString( String messageString ){
		String scope = "";
		switch( Integer.parseInt( messageString.substring( 0, messageString.indexOf(' ') ) ) ){
		case 1 : scope = "Inj"; break;
		case 3 : scope = "Pls"; break;
		case 4 : scope = "Pls"; break;
		case 5 : scope = "Clr"; break;
		case 6 : scope = "Not"; break;
		default : break;
		}
		return scope;
	}
}
