import org.jalraro.extend.namedpipes.NpStringConsole;

/** 
 * Prints the listening side's reply to each command.
 * 
 * Usage: java -cp target/classes example/ConsoleExample.java NAME command...
 **/
public class ConsoleExample
{
    public static void main(String[] args)
    {
        // The first argument names the pipe; every further argument is sent as its own command.
        NpStringConsole console = NpStringConsole.createClient(args[0]);
        for(int i = 1; i < args.length; i++) { System.out.println(console.execute(args[i])); }
        console.stop();
    }
}
