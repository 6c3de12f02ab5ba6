/*
 * Plain data holder for one fitness record, with accessors only for the week, month, year and
 * step-count fields.
 */
package lanvivel.commons.fitnesscommons;

public class FitnessModel
{
    private double calories;
    private double distance;
    private String date;
    private String week;
    private String month;
    private String year;
    private int steps;

    public String getWeek()
    {
        return week;
    }

    public void setWeek(String week)
    {
        this.week = week;
    }

    public String getMonth()
    {
        return month;
    }

    public void setMonth(String month)
    {
        this.month = month;
    }

    public String getYear()
    {
        return year;
    }

    public void setYear(String year)
    {
        this.year = year;
    }

    public int getSteps()
    {
        return steps;
    }

    public void setSteps(int steps)
    {
        this.steps = steps;
    }


}
