/*
 * Humanoid kind that differs only in the code type() returns.
 */
package rescue;

class PoliceForce	extends Humanoid{
	int type(){return 235;}
}
