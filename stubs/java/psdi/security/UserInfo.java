package psdi.security;

/**
 * Stand-in for IBM Maximo's UserInfo: the user a message is processed for.
 */
public class UserInfo
{
	private final String personId;

	public UserInfo(String personId)
	{
		this.personId = personId;
	}

	public String getPersonId()
	{
		return personId;
	}
}
