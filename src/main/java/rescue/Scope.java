/*
 * Set of the whitespace-separated tokens of the given string; an empty string gives an empty set.
 */
package rescue;

import java.util.StringTokenizer;

class Scope	extends Domain{
	Scope( String scopes ){
		for( StringTokenizer st = new StringTokenizer( scopes ); st.hasMoreTokens(); ) add( st.nextToken() );
	}
}
