/*
 * Humanoid kind that differs only in the code type() returns.
 */
package rescue;

class Civilian	extends Humanoid{
	int type(){return 232;}
}
