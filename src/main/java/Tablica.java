/**
 * Holds one packet's bytes so rows can be stored in a Vector.
 */
class Tablica
	{
		public byte[] tab;
	}
