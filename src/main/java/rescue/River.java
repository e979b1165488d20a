/*
 * Road kind that differs only in the code type() returns.
 */
package rescue;

class River	extends Road{
	int type(){return 169;}
}
