# Stand-in for the host IDE's console helper script: with --mode=server it listens on a free port,
# prints it, and answers each line it receives with the value of that Python expression.
import socket, sys

if '--mode=server' in sys.argv:
    server = socket.create_server(('localhost', 0))
    print(server.getsockname()[1], flush=True)
    with server.accept()[0].makefile('rw') as f:
        for line in f:
            try:
                value = eval(line)
            except Exception as e:
                value = e
            print(value, file=f, flush=True)
