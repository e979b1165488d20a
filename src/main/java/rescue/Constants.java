package rescue;

interface Constants{
	Predicate	HAVE_NOT_SEEN_P = obj -> ((RescueObject)obj).time() == -1;	//never seen since the connect
	/**
	 * Only fieryness 1 to 3 counts as burning; 0 and anything above 3 do not.
	 */
	Predicate	BURNING_P = obj -> 1 <= ((Building)obj).m_fieryness && ((Building)obj).m_fieryness <= 3;
	Predicate	INJURED_P = obj -> ((Humanoid)obj).buried() || ((Humanoid)obj).hurt();	//buried or hurt
}
