/*
 * Base for bean classes built from a JSON string: the constructor stores the text, runs the
 * subclass's parse at once and records whether it succeeded.
 */
package com.gardazo.ksherpospay.network.entity.base;

public abstract class JsonData
{
    private boolean parseOK = false;
    protected String jsonContent;
    public JsonData(String jsonContent)
    {
        this.jsonContent = jsonContent;
        // parse runs before the subclass constructor body and field initializers, so any subclass
        // field set in parse must have no initializer, or the initializer would overwrite the
        // parsed value.
        parseOK = parse();
    }

    public boolean isParseOK()
    {
        return parseOK;
    }

    protected abstract boolean parse();

    @Override
    public String toString()
    {
        return jsonContent;
    }
}
