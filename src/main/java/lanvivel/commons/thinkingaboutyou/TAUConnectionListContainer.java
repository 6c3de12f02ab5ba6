/*
 * Carries a list of connections given at construction. The getter returns that same list object,
 * or null if null was passed.
 */
package lanvivel.commons.thinkingaboutyou;

import java.util.ArrayList;

public class TAUConnectionListContainer
{
    ArrayList<TAUConnectionModel> connectionModels;

    public TAUConnectionListContainer(ArrayList<TAUConnectionModel> cl)
    {
        this.connectionModels = cl;
    }

    public ArrayList<TAUConnectionModel> getConnectionModels ()
    {
        return connectionModels;
    }
}
