/*
 * Pairs a name with a value; equality and hashing look only at the name.
 */
package unnamed;

public class NameValuePair {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The value is ignored, so pairs named "a" with values "1" and "2" are equal and a HashSet
     * keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        boolean b = false;
        if (o == null){
            b = false;
        }
        else if (getClass() != o.getClass()){
            b = false;
        }
        else {
            b = this.getName().equals(((NameValuePair) o).name);
        }
        return b;
    }

    /**
     * A null name hashes to 0.
     */
    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
