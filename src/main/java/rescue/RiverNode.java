/*
 * Vertex kind that differs only in the code type() returns.
 */
package rescue;

class RiverNode	extends Vertex{
	int type(){return 201;}
}
