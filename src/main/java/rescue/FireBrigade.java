/*
 * Humanoid kind that differs only in the code type() returns.
 */
package rescue;

class FireBrigade	extends Humanoid{
	int type(){return 233;}
}
