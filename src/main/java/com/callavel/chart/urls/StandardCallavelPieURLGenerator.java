package com.callavel.chart.urls;

import com.callavel.chart.extend.CallavelPieDataset;

import java.io.Serializable;

import org.jfree.chart.urls.PieURLGenerator;
import org.jfree.chart.urls.URLUtilities;
import org.jfree.data.general.PieDataset;
import org.jfree.util.ObjectUtilities;

/**
 * Pie URL generator for image maps. Separators are written as "&amp;", so the output is meant to
 * sit inside HTML markup rather than be requested directly.
 */
public class StandardCallavelPieURLGenerator implements PieURLGenerator, Serializable {

    /**
     * Changing this value stops previously serialized instances from being read back.
     */
    private static final long serialVersionUID = 1626966402065883419L;
    
    /** The prefix. */
    private String prefix = "index.html";

    /** The category parameter name. */
    private String categoryParameterName = "category";
    
    /** The number parameter name. */
    private String numberParameterName = "number";

    private String indexParameterName = "pieIndex";
    
    public StandardCallavelPieURLGenerator() {
        this("index.html");
    }
    
    public StandardCallavelPieURLGenerator(String prefix) {
        this(prefix, "category");
    }
    
    /**
     * The shorter constructors keep numberParameterName at its "number" default.
     */
    public StandardCallavelPieURLGenerator(String prefix, String categoryParameterName) {
        this(prefix, categoryParameterName, "pieIndex");
    }

    /**
     * indexParameterName may be null; the pie index parameter is then left out of generated URLs.
     */
    public StandardCallavelPieURLGenerator(String prefix, String categoryParameterName, String indexParameterName) {

        if (prefix == null) {
            throw new IllegalArgumentException("Null 'prefix' argument.");
        }
        if (categoryParameterName == null) {
            throw new IllegalArgumentException("Null 'categoryParameterName' argument.");
        }
        this.prefix = prefix;
        this.categoryParameterName = categoryParameterName;
        this.indexParameterName = indexParameterName;
    }
    
    /**
     * Creates a new generator.  Unless the <code>prefix</code> argument
     * contains the full servlet path, the <code>prefix</code> will need to be
     * changed using the {@link #setPrefix(String)} method before the
     * generator will work properly.
     *
     * @param prefix  the prefix (<code>null</code> not permitted).
     * @param categoryParameterName  the category parameter (<code>null</code>
     *     not permitted).
     * @param numberParameterName  the number parameter.
     * @param indexParameterName  the pie index parameter.
     */
    public StandardCallavelPieURLGenerator(String prefix, String categoryParameterName,String numberParameterName, String indexParameterName) {

        if (prefix == null) {
            throw new IllegalArgumentException("Null 'prefix' argument.");
        }
        if (categoryParameterName == null) {
            throw new IllegalArgumentException("Null 'categoryParameterName' argument.");
        }
        this.prefix = prefix;
        this.categoryParameterName = categoryParameterName;
        this.numberParameterName = numberParameterName;
        this.indexParameterName = indexParameterName;
    }    

    /**
     * Generates the URL using the parameters passed to the method.
     * For a <code>CallavelPieDataset</code> the link stored for the category is returned.
     *
     * @param dataset  the dataset.
     * @param category  the category (<code>null</code> not permitted).
     * @param pieIndex  the pie index.
     *
     * @return  The URL.
     */
    public String generateURL(PieDataset dataset, Comparable category, int pieIndex) {
        String url = this.prefix;
        // The prefix and all parameter names are ignored on this path. The result is only the link
        // stored for the category, and null when no link is stored.
        if (dataset instanceof CallavelPieDataset) {
            url=((CallavelPieDataset)dataset).linkMap.get(category);
        } else {
            // Use "&amp;" when the prefix already holds a query. Example: prefix "show.jsp",
            // category "East", value 3 and index 0 give
            // "show.jsp?category=East&amp;number=3&amp;pieIndex=0". A null category throws here.
            if(url.indexOf("?")>-1) {
                url += "&amp;"+this.categoryParameterName + "=" + URLUtilities.encode(category.toString(),
                "UTF-8");
            } else {
                url += "?" + this.categoryParameterName + "=" + URLUtilities.encode(category.toString(),
                "UTF-8");
            }

            Number n=dataset.getValue(dataset.getIndex(category));
            // A missing value leaves out the number parameter without affecting the others.
            if(n!=null) {
                url+= "&amp;" + this.numberParameterName + "=" + URLUtilities.encode(n.toString(),
                "UTF-8");
            }
            
            if(indexParameterName!=null) {
                url+= "&amp;" + this.indexParameterName + "=" + pieIndex;
            }
        }
        return url;
    }

    /**
     * Tests this <code>StandardCallavelPieURLGenerator</code> for equality with an
     * arbitrary object.
     *
     * @param obj  the object (<code>null</code> permitted).
     *
     * @return <code>true</code> or <code>false</code>.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // numberParameterName takes no part in equality.
        if (!(obj instanceof StandardCallavelPieURLGenerator)) {
            return false;
        }
        StandardCallavelPieURLGenerator that = (StandardCallavelPieURLGenerator) obj;
        if (!this.prefix.equals(that.prefix)) {
            return false;
        }
        if (!this.categoryParameterName.equals(that.categoryParameterName)) {
            return false;
        }
        if (!ObjectUtilities.equal(this.indexParameterName, that.indexParameterName)) {
            return false;
        }
        return true;
    }

    public String getCategoryParameterName() {
        return categoryParameterName;
    }

    public void setCategoryParameterName(String categoryParameterName) {
        this.categoryParameterName = categoryParameterName;
    }

    public String getIndexParameterName() {
        return indexParameterName;
    }

    public void setIndexParameterName(String indexParameterName) {
        this.indexParameterName = indexParameterName;
    }

    public String getNumberParameterName() {
        return numberParameterName;
    }

    public void setNumberParameterName(String numberParameterName) {
        this.numberParameterName = numberParameterName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

}
