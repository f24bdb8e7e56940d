.class public p/q/T
.super java/lang/Object
.field static K I

.method public static main([Ljava/lang/String;)V
getstatic java/lang/System/out Ljava/io/PrintStream;
iconst_3
invokestatic p/q/T/f(I)I
invokevirtual java/io/PrintStream/println(I)V
return
.end method

.method public static f(I)I ; K + 4 + n + ... + 1
getstatic p/q/T/K I
ldc "a;\"b"
invokevirtual java/lang/String/length()I
iadd
L: iload_0
ifle E
iload_0
iadd
iinc 0 -1
goto L
E: iload_0
iflt Z
ireturn
Z: aconst_null
athrow
.end method
