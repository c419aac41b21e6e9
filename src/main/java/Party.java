/**
 * The local player's party.
 */
public final class Party
{
}
